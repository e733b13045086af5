/*
 * Shows the signed-in user's profile screen and lets the user edit it, working through the
 * injected ProfilePresenter. onCreate injects the presenter. onCreateView caches the host
 * activity, registers this fragment as the presenter's view, and wires each button to a dialog,
 * another activity, or a theme change. The presenter answers through the MobileUserCallback
 * methods, which update views, SharedPreferences-backed values and dialogs. For an avatar change,
 * the flow runs from showPhotoChooser through checkPermissions and the camera or gallery picker to
 * onActivityResult, then uploadAvatar, and ends in onSaveJson. Because the cached activity is set
 * in onCreateView, callbacks that use it need that call to have run first.
 */
package ru.gallarex.discount.view.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.ccp.CountryCodePicker;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.CategoryDao;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.presenter.ProfilePresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.MobileUserCallback;
import ru.gallarex.discount.view.activity.AcAuthentication;
import ru.gallarex.discount.view.activity.AcChooseInterests;
import ru.gallarex.discount.view.activity.AcFavoritesCompany;
import ru.gallarex.discount.view.activity.CityListActivity;
import ru.gallarex.discount.views.ToolbarController;

import static ru.gallarex.discount.Api.apiBaseUrl;

/**
 * Registered with the presenter as its MobileUserCallback, so every server result arrives through
 * the on* methods below rather than as return values.
 */
public class UserProfileFragment extends Fragment implements MobileUserCallback {

    private static final String TAG = UserProfileFragment.class.getSimpleName();

    /**
     * Filled by DsPlusApp's component in onCreate; it stays null until then, so it must not be
     * used before onCreate runs.
     */
    @Inject
    ProfilePresenter presenter;

    /**
     * Cached in onCreateView; used for strings, preferences, dialogs and Glide, and stays null
     * before onCreateView.
     */
    private AppCompatActivity activity;
    /**
     * Assigned only by showPromoDialog; onDeleteJson and onSaveError dismiss whatever dialog it
     * holds.
     */
    private DiyDialog promoDialog;
    private boolean initialized = false;
    /**
     * Read from preferences in onCreateView; onResume reads its own local copy of USER_ID instead
     * of this field.
     */
    private String userId;
    private Button exitBtn;
    private TextView buildVersionTxt;
    private TextView promoCodeBtn;
    private TextView nameBtn;
    private TextView phoneBtn;
    private TextView interestsBtn;
    private TextView favoritesBtn;
    private TextView cityBtn;
    private TextView eventCounterTxt;
    private TextView organizationTxt;
    private ImageView changePhotoBtn;
    private ImageView avatarImage;
    private ImageButton blueCheckbox;
    private ImageButton redCheckbox;
    private ImageButton greenCheckbox;
    private ImageButton violetCheckbox;
    private ImageButton greyCheckbox;
    /**
     * The label string of the picker entry chosen last (make_photo or choose_from_gallery);
     * onRequestPermissionsResult compares it to decide which picker to open once permissions are
     * granted.
     */
    private String photoSource;
    /**
     * The number last sent by showChangePhoneDialog; it is written to preferences and phoneBtn
     * only when onUpdateJson arrives.
     */
    private String pendingPhone;
    /**
     * The host activity's drawer NavigationView, looked up in onCreateView; onSaveJson refreshes
     * its header avatar when this is non-null.
     */
    private NavigationView navView;

    /**
     * Wraps the bitmap as a data URI inside a user object keyed by the stored USER_ID and hands it
     * to the presenter; the server's answer comes back through onSaveJson or onSaveError.
     */
    private void uploadAvatar(Bitmap bitmap) {

        // Built as raw text, so with USER_ID "42" the string reads
        // {"user":{"id":"42","avatar":"data:image/png;base64,<encodeBitmap output>"}}, with the id
        // quoted as a string.
        String s = "{\"user\":" +
                "{\"id\":" +
                "\"" + PrefsHelper.getString2(activity, "USER_ID") + "\"" + "," +
                "\"avatar\":" + "\"" + "data:image/png;base64," + encodeBitmap(bitmap) + "\"" +
                "}}";

        // Parsed into a Gson tree because presenter.uploadAvatar takes a JsonObject, not text.
        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();

        presenter.uploadAvatar(jsonObject);
    }

    /**
     * Returns true when runtime permissions do not apply (API below 23) or when both
     * READ_EXTERNAL_STORAGE and CAMERA are already granted. Otherwise it starts a request with
     * code 997 and returns false, and the picker is opened later from onRequestPermissionsResult.
     * The fragment's own requestPermissions is used, so the answer is delivered to this fragment.
     */
    public boolean checkPermissions(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // The rationale dialog appears only when both permissions ask for one; if only one
                // does, the request is made directly in the else branch.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    if (!activity.isFinishing()) {
                        // Shown only while the activity is not finishing. If the dialog is
                        // cancelled, no request is made and the method still returns false.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(true);
                        builder.setTitle("Permission necessary");
                        builder.setMessage("External storage permission is necessary");
                        // The positive button issues the same 997 request as the direct branch,
                        // with storage at index 0 and camera at index 1.
                        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 997));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // No explanation needed, we can request the permission.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 997);
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Recreates the host activity right after a new theme id is saved. It reuses the current
     * launch intent with an extra added, finishes the activity and starts the intent again.
     * Calling overridePendingTransition(0, 0) around finish, together with
     * FLAG_ACTIVITY_NO_ANIMATION, removes the closing and opening transitions.
     */
    private void restartWithTheme() {
        Intent intent = activity.getIntent();
        intent.putExtra("bottom.nav.fragment.companyId", 11);
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        // Started through the fragment after finish(); the fragment is still attached at this
        // point, so startActivity can run.
        startActivity(intent);
    }

    /**
     * The dialog stays open after Send and is closed by onDeleteJson or onSaveError, which is why
     * it is kept in the promoDialog field.
     */
    private void showPromoDialog() {
        promoDialog = DiyDialog.create(activity, activity.getLayoutInflater());
        promoDialog.addText(activity.getString(R.string.promo_code));
        final EditText promoText = promoDialog.addEditText(activity.getString(R.string.input_promo_code), InputType.TYPE_CLASS_TEXT);

        promoDialog.addFirstButton(activity.getString(R.string.send))
                .setOnClickListener(v -> {
                    JsonObject obj = new JsonObject();
                    // The text is sent exactly as typed, including an empty string, as {"promo":
                    // text}.
                    obj.addProperty("promo", promoText.getText().toString());
                    presenter.applyPromoCode(obj);
                });
        promoDialog.show();
    }

    /**
     * Reads versionName for this app's own package; if the package lookup fails, pinfo stays null
     * and the label keeps its layout text.
     */
    private void showBuildVersion() {
        PackageInfo pinfo = null;
        try {
            pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            String versionName = "Build version: " + pinfo.versionName;
            buildVersionTxt.setText(versionName);
        }
    }

    /**
     * Entries are matched by comparing label strings rather than by index, so the three branches
     * depend on the make_photo, choose_from_gallery and cancel strings being different from each
     * other.
     */
    private void showPhotoChooser() {

        final CharSequence[] items = {activity.getString(R.string.make_photo), activity.getString(R.string.choose_from_gallery),
                activity.getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.new_photo));
        builder.setItems(items, (dialog, item) -> {
            // Short-circuit evaluation keeps Cancel from ever triggering a permission request. For
            // the two picker entries, a false result still records photoSource, so the permission
            // callback can resume the right picker.
            boolean result = !items[item].equals(activity.getString(R.string.cancel)) && checkPermissions(activity);
            if (items[item].equals(activity.getString(R.string.make_photo))) {
                photoSource = activity.getString(R.string.make_photo);
                if (result) {
                    openCamera();
                }
            } else if (items[item].equals(activity.getString(R.string.choose_from_gallery))) {
                photoSource = activity.getString(R.string.choose_from_gallery);
                if (result) {
                    openGallery();
                }
            } else if (items[item].equals(activity.getString(R.string.cancel))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Because no output URI is passed, the camera app returns only a small bitmap under the "data"
     * extra, which handleCameraResult reads. Request code 1234 is matched in onActivityResult.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1234);
        Log2.verbose("AVATAR", "cameraIntent");
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 4321);
        Log2.verbose("AVATAR", "galleryIntent");
    }

    /**
     * Compresses to JPEG at quality 70 and Base64-encodes the bytes; the result is inserted
     * unchanged into the upload JSON.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] byteArrayImage = baos.toByteArray();
        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
    }

    /**
     * Decodes the full-size image from the returned content URI. A null intent or an IOException
     * leaves bm null, and then the error is only logged and nothing is uploaded.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm != null) {
            uploadAvatar(bm);
        } else {
            Log2.error("bm", "bm is null");
        }
    }

    /**
     * Takes the thumbnail from the "data" extra and writes its JPEG bytes (quality 70) to a new
     * file in the external storage root, named by the current epoch milliseconds plus ".jpg". The
     * upload then uses the in-memory thumbnail, not the file. If the thumbnail is null, the file
     * is still created with zero bytes. I/O failures are only printed and do not stop the upload.
     */
    private void handleCameraResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (thumbnail != null) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        }
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (thumbnail != null) {
            uploadAvatar(thumbnail);
        } else {
            Log2.error("thumbnail", "thumbnail is null");
        }
    }

    /**
     * Also takes over shared activity chrome: it sets the toolbar title, blanks the right button
     * and removes its listener, hides the category sort tab, shows drawer_container and hides the
     * main view pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        // Registers this fragment before any presenter call, so results from onResume's loads can
        // reach the callbacks.
        presenter.setView(this);
        userId = PrefsHelper.getString2(getActivity(), "USER_ID");

        View view = inflater.inflate(R.layout.ac_user_profile_red, container, false);
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController local = new ToolbarController(activity, toolbar);
        local.setTitle(activity.getString(R.string.personal_account));
        local.setRightButtonImage(R.drawable.bg_transparent);
        local.getRightButton().setOnClickListener(null);
        local.hideCategorySortTab();

        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);
        navView = (NavigationView) activity.findViewById(R.id.nav_view);

        buildVersionTxt = (TextView) view.findViewById(R.id.buildVersionTxt);
        eventCounterTxt = (TextView) view.findViewById(R.id.UserProfileEventCounterTxt);

        changePhotoBtn = (ImageView) view.findViewById(R.id.UserProfileChangePhotoBtn);

        avatarImage = (ImageView) view.findViewById(R.id.AcUserProfileFaceImageView);

        promoCodeBtn = (TextView) view.findViewById(R.id.UserProfilePromoCodeBtn);
        // Backgrounds come from ThemeResources for the current theme. Name and phone use
        // top-rounded and bottom-rounded shapes because they form a single grouped block.
        promoCodeBtn.setBackgroundResource(ThemeResources.getMainRounded(activity));
        nameBtn = (TextView) view.findViewById(R.id.UserProfileNameBtn);
        nameBtn.setBackgroundResource(ThemeResources.getMainTopRounded(activity));
        phoneBtn = (TextView) view.findViewById(R.id.UserProfilePhoneBtn);
        phoneBtn.setBackgroundResource(ThemeResources.getMainBottomRounded(activity));
        interestsBtn = (TextView) view.findViewById(R.id.UserProfileInterestsBtn);
        interestsBtn.setBackgroundResource(ThemeResources.getMainRounded(activity));
        favoritesBtn = (TextView) view.findViewById(R.id.UserProfileFavoritesBtn);
        favoritesBtn.setBackgroundResource(ThemeResources.getMainRounded(activity));
        cityBtn = (TextView) view.findViewById(R.id.UserProfileCityBtn);
        cityBtn.setBackgroundResource(ThemeResources.getMainRounded(activity));
        organizationTxt = (TextView) view.findViewById(R.id.RegistrationOrganizationTxt);
        organizationTxt.setBackgroundResource(ThemeResources.getMainRounded(activity));
        exitBtn = (Button) view.findViewById(R.id.AcPersonAccountExitBtn);
        exitBtn.setBackgroundColor(ThemeResources.getSecondaryGradientStart(activity));

        //SETTING DEFAULT FONT
        ViewStyler.applyFont((ViewGroup) view.findViewById(R.id.AcUserProfileBaseLayout), DsPlusApp.regularFont);

        changePhotoBtn.setBackgroundResource(ThemeResources.getGreyRoundBorder(activity));
        changePhotoBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // A 4 dp inset, converted to pixels for this screen's density, keeps the icon inside the
        // grey round border.
        int padding = AndroidUtils.dpToPxInt(activity, 4);
        changePhotoBtn.setPadding(padding, padding, padding, padding);

        changePhotoBtn.setOnClickListener(v -> {
            // Photo changes are offered only while an AUTH_TOKEN preference is present; otherwise
            // the tap does nothing.
            if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                showPhotoChooser();
            }
        });
        promoCodeBtn.setOnClickListener(v -> {
            showPromoDialog();
        });
        // Swaps OfferCompanyFragment into drawer_container without adding a back-stack entry.
        organizationTxt.setOnClickListener(v -> activity
                .getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, OfferCompanyFragment.newInstance()).commit());

        cityBtn.setOnClickListener(v -> {
            openCityList();
        });

        exitBtn.setOnClickListener(v -> {
            logout();
        });

        favoritesBtn.setOnClickListener(v -> {
            openFavorites();
        });

        interestsBtn.setOnClickListener(v -> {
            openInterests();
        });
        phoneBtn.setOnClickListener(v -> {
            showChangePhoneDialog();
        });
        nameBtn.setOnClickListener(v -> {
            showChangeNameDialog();
        });
        showBuildVersion();

        blueCheckbox = (ImageButton) view.findViewById(R.id.CheckboxBlue);
        redCheckbox = (ImageButton) view.findViewById(R.id.CheckboxRed);
        greenCheckbox = (ImageButton) view.findViewById(R.id.CheckboxGreen);
        violetCheckbox = (ImageButton) view.findViewById(R.id.CheckboxViolet);
        greyCheckbox = (ImageButton) view.findViewById(R.id.CheckboxGrey);

        // Theme ids 11 to 15 map to blue, red, green, violet and grey. Only the saved theme's box
        // is marked as selected and given a checkmark; any other stored value leaves all five
        // boxes unmarked.
        switch (PrefsHelper.getInt2(activity, "color.theme.id")) {
            case 11:
                blueCheckbox.setSelected(true);
                blueCheckbox.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checkmark));
                break;
            case 12:
                redCheckbox.setSelected(true);
                redCheckbox.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checkmark));
                break;
            case 13:
                greenCheckbox.setSelected(true);
                greenCheckbox.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checkmark));
                break;
            case 14:
                violetCheckbox.setSelected(true);
                violetCheckbox.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checkmark));
                break;
            case 15:
                greyCheckbox.setSelected(true);
                greyCheckbox.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checkmark));
                break;
        }
        // Each colour listener follows the same rule. A tap toggles the box; selecting it clears
        // the other four, saves its id and restarts the activity, while deselecting only removes
        // its checkmark and leaves the saved id unchanged. For example, with 12 saved, tapping red
        // unmarks it and 12 stays stored. setSkipLock(true) is called on every tap, whether or not
        // a restart follows.
        blueCheckbox.setOnClickListener(v -> {
                    v.setSelected(!v.isSelected());
                    // This listener is attached only to blueCheckbox, so the id comparison always
                    // holds and the branch behaves like the other four.
                    if (v.getId() == blueCheckbox.getId() && v.isSelected()) {
                        redCheckbox.setSelected(false);
                        greenCheckbox.setSelected(false);
                        violetCheckbox.setSelected(false);
                        greyCheckbox.setSelected(false);

                        PrefsHelper.putInt2(activity, "color.theme.id", 11);
                        restartWithTheme();
                    } else {
                        blueCheckbox.setImageDrawable(null);
                    }
                    AppLockManager.setSkipLock(true);
                }
        );
        redCheckbox.setOnClickListener(v -> {
                    v.setSelected(!v.isSelected());
                    if (v.isSelected()) {
                        blueCheckbox.setSelected(false);
                        greenCheckbox.setSelected(false);
                        violetCheckbox.setSelected(false);
                        greyCheckbox.setSelected(false);
                        PrefsHelper.putInt2(activity, "color.theme.id", 12);
                        restartWithTheme();
                    } else {
                        redCheckbox.setImageDrawable(null);
                    }
                    AppLockManager.setSkipLock(true);
                }
        );
        greenCheckbox.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                blueCheckbox.setSelected(false);
                redCheckbox.setSelected(false);
                violetCheckbox.setSelected(false);
                greyCheckbox.setSelected(false);

                PrefsHelper.putInt2(activity, "color.theme.id", 13);
                restartWithTheme();
            } else {
                greenCheckbox.setImageDrawable(null);
            }
            AppLockManager.setSkipLock(true);
        });
        violetCheckbox.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                blueCheckbox.setSelected(false);
                redCheckbox.setSelected(false);
                greenCheckbox.setSelected(false);
                greyCheckbox.setSelected(false);

                PrefsHelper.putInt2(activity, "color.theme.id", 14);
                restartWithTheme();
            } else {
                violetCheckbox.setImageDrawable(null);
            }
            AppLockManager.setSkipLock(true);
        });
        greyCheckbox.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                blueCheckbox.setSelected(false);
                redCheckbox.setSelected(false);
                greenCheckbox.setSelected(false);
                violetCheckbox.setSelected(false);

                PrefsHelper.putInt2(activity, "color.theme.id", 15);
                restartWithTheme();
            } else {
                greyCheckbox.setImageDrawable(null);
            }
            AppLockManager.setSkipLock(true);
        });
        return view;
    }

    /**
     * Only RESULT_OK is handled; a cancelled picker is only logged. Codes 4321 and 1234 pair with
     * openGallery and openCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log2.error("RESULT", "on activity result");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4321) {
                handleGalleryResult(data);
                Log2.error("RESULT_OK", "SELECT_FILE");
            } else if (requestCode == 1234) {
                handleCameraResult(data);
                Log2.error("RESULT_OK", "REQUEST_CAMERA");
            }
        } else {
            Log2.error("RESULT_BAD", "21");
        }
    }

    /**
     * grantResults follows the order of the request: index 0 is READ_EXTERNAL_STORAGE and index 1
     * is CAMERA. The gallery needs only index 0, while the camera needs both. For example,
     * {GRANTED, DENIED} with photoSource set to make_photo opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 997: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photoSource.equals(activity.getString(R.string.choose_from_gallery))) {
                        openGallery();
                    } else if (photoSource.equals(activity.getString(R.string.make_photo))
                            && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                } else {
                    Log2.error("DENIED", "PERMISSION DENIED");
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the presenter is set before any later lifecycle
        // method uses it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        Log2.error("FRAGMENT", " ON CREATE");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved and the superclass is not called.
    }

    /**
     * The result dialog shows the server's "result" text. A "status" of "exists" gets only an OK
     * button. Any other status adds a numeric code field: an empty code sets an error and keeps
     * the dialog open, while a non-empty code is sent as {"code": value} through confirmPhoneCode
     * and the dialog closes.
     */
    @Override
    public void onJson(JsonObject json) {
        if (!json.isJsonNull()) {
            Log2.verbose(TAG, "code: " + json.toString());
            String data = json.get("result").getAsString();
            DiyDialog progressDialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
            progressDialog.addText(data);
            String error = json.get("status").getAsString();
            if (!"exists".equals(error)) {
                final EditText editTxt = progressDialog.addEditText(activity.getString(R.string.input_here), InputType.TYPE_CLASS_NUMBER);
                progressDialog.addFirstButton(activity.getString(R.string.to_confirm))
                        .setOnClickListener(v -> {
                            String phoneCode = editTxt.getText().toString();
                            if (phoneCode.isEmpty()) {
                                editTxt.setError(activity.getString(R.string.not_may_be_empty));
                            } else {
                                JsonObject obj = new JsonObject();
                                obj.addProperty("code", phoneCode);
                                presenter.confirmPhoneCode(obj);
                                progressDialog.dismiss();
                            }
                        });
            } else {
                progressDialog.addFirstButton("Ок")
                        .setOnClickListener(v -> progressDialog.dismiss());
            }
            progressDialog.show();
        }
    }

    @Override
    public void onError(HttpException error) {
        error.printStackTrace();
    }

    /**
     * Saves the user's name and phone to preferences and shows them, then loads the avatar into a
     * circle crop. An avatar that is null, empty, the literal text "null", or contains "missing"
     * shows default_photo. Any other value is treated as a path after apiBaseUrl, so "/a.png"
     * loads apiBaseUrl + "/a.png". Glide is skipped while the activity is finishing.
     */
    @Override
    public void onUser(MobileUser mobileUser) {
        Log2.verbose("NAMEPHONE", mobileUser.getUser().getName() + "\n" + mobileUser.getUser().getPhone() + "\n" + mobileUser.getUser().getAccess());
        PrefsHelper.putString2(getActivity(), "USER_PHONE", mobileUser.getUser().getPhone());
        PrefsHelper.putString2(getActivity(), "USER_NAME", mobileUser.getUser().getName());
        nameBtn.setText(mobileUser.getUser().getName());
        // The name is set unconditionally, but the phone text is replaced only when a phone value
        // is present; otherwise the previous text stays.
        if (mobileUser.getUser() != null && mobileUser.getUser().getPhone() != null) {
            phoneBtn.setText(mobileUser.getUser().getPhone());
        }

        if (!"null".equals(mobileUser.getUser().getAvatar()) && !"".equals(mobileUser.getUser().getAvatar()) && (mobileUser.getUser().getAvatar() != null)) {
            Log2.error("AVA", " " + mobileUser.getUser().getAvatar());
            Log2.error("URl", " " + apiBaseUrl + mobileUser.getUser().getAvatar());

            if (mobileUser.getUser().getAvatar().contains("missing")) {
                if (!activity.isFinishing()) {
                    Glide.with(activity)
                            .load(R.drawable.default_photo)
                            .asBitmap()
                            .centerCrop()
                            .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                            .into(avatarImage);
                }
            } else if (!activity.isFinishing()) {
                Glide.with(activity)
                        .load(apiBaseUrl + mobileUser.getUser().getAvatar())
                        .asBitmap()
                        .centerCrop()
                        .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                        .into(avatarImage);
            }
        } else if (!activity.isFinishing()) {
            Glide.with(activity)
                    .load(R.drawable.default_photo)
                    .asBitmap()
                    .centerCrop()
                    .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                    .into(avatarImage);
        }
    }

    /**
     * Appends the favorites total in parentheses only when it is above zero. For example, a total
     * of 3 gives the favorite string followed by "(3)". A null object or a zero total leaves the
     * label as it was.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCompany(CompanyObject companyObject) {
        if (companyObject != null) {
            if (companyObject.getMeta().getTotal() > 0) {
                favoritesBtn.setText(activity.getString(R.string.favorite) + "(" + companyObject.getMeta().getTotal() + ")");
            }
        }
    }

    /**
     * The number comes from the country code picker as the full number with a leading plus. A
     * non-empty value is remembered in pendingPhone before changePhone is sent, so onUpdateJson
     * can show it later. The dialog closes in both cases.
     */
    public void showChangePhoneDialog() {
        DiyDialog progressDialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
        final CountryCodePicker ccp = progressDialog.addCountryCodePicker(activity.getString(R.string.input_new_phone), InputType.TYPE_CLASS_PHONE);

        progressDialog.addSecondButton(activity.getString(R.string.cancel))
                .setOnClickListener(v -> progressDialog.dismiss());
        progressDialog.addFirstButton(activity.getString(R.string.change))
                .setOnClickListener(v -> {
                    String userPhone = ccp.getFullNumberWithPlus();
                    if (!userPhone.isEmpty()) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("phone", userPhone);
                        pendingPhone = userPhone;
                        presenter.changePhone(obj);
                    }
                    progressDialog.dismiss();
                });
        progressDialog.show();
    }

    public void openInterests() {
        Intent intent = new Intent(getActivity(), AcChooseInterests.class);
        startActivity(intent);
    }

    public void openCityList() {
        Intent intent = new Intent(getActivity(), CityListActivity.class);
        intent.setAction("giveMeCity");
        startActivity(intent);
    }

    /**
     * Resets the theme id to 11 (the blue entry), clears the auth and user preferences, sets CITY
     * to 0 and removes the stored pin key, then starts authentication and finishes the host
     * activity.
     */
    public void logout() {
        PrefsHelper.putInt2(getActivity(), "color.theme.id", 11);
        Intent intent = new Intent(getActivity(), AcAuthentication.class);
        PrefsHelper.putString2(getActivity(), "AUTH_TOKEN", null);
        PrefsHelper.putString2(getActivity(), "ACCESS", null);
        PrefsHelper.putString2(getActivity(), "USER_ID", null);
        PrefsHelper.putString2(getActivity(), "USER_NAME", null);
        PrefsHelper.putString2(getActivity(), "USER_PHONE", null);
        PrefsHelper.putString2(getActivity(), "USER_AVATAR", null);
        PrefsHelper.putString2(getActivity(), "COMPANY_ID", null);
        PrefsHelper.putInt2(getActivity(), "CITY", 0);
        PrefsHelper.remove2(getActivity(), "dev.zerooneonezero.PIN_CODE");
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
        // return to this profile after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    public void openFavorites() {
        Intent intent = new Intent(getActivity(), AcFavoritesCompany.class);
        startActivity(intent);
    }

    /**
     * Shows the server's "result" message as a toast, then commits pendingPhone to preferences and
     * to phoneBtn; the number is stored locally only at this point.
     */
    @Override
    public void onUpdateJson(JsonObject result) {
        if (!result.isJsonNull()) {
            Log2.verbose(TAG, "result: " + result.toString());
            String data = result.get("result").getAsString();
            Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
            PrefsHelper.putString2(getActivity(), "USER_PHONE", pendingPhone);
            phoneBtn.setText(pendingPhone);
        }
    }

    /**
     * Logs the HTTP response and the stack trace; no message is shown to the user.
     */
    @Override
    public void onUpdateError(HttpException error) {
        Log2.error(TAG, error.response() + "");
        Log2.error(TAG, Arrays.toString(error.getStackTrace()));
    }

    /**
     * The new name is saved to preferences and shown before the server call, so the screen shows
     * it even if the update later fails. The request is nested as {"user":{"id": USER_ID, "name":
     * name}}. Empty input just closes the dialog.
     */
    public void showChangeNameDialog() {
        DiyDialog progressDialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
        final EditText nameText = progressDialog.addEditText(activity.getString(R.string.input_new_name), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        progressDialog.addButton(activity.getString(R.string.change))
                .setOnClickListener(v -> {
                    if (!nameText.getText().toString().isEmpty()) {
                        String name = nameText.getText().toString();
                        PrefsHelper.putString2(getActivity(), "USER_NAME", name);
                        nameBtn.setText(name);
                        JsonObject json = new JsonObject();

                        JsonObject obj = new JsonObject();
                        obj.addProperty("id", PrefsHelper.getString2(getActivity(), "USER_ID"));
                        obj.addProperty("name", name);

                        json.add("user", obj);

                        presenter.updateUserInfo(json);
                    }
                    progressDialog.dismiss();
                });
        progressDialog.show();
    }

    /**
     * Closes the promo dialog and shows the server's "result" text in a new dialog with an OK
     * button.
     */
    @Override
    public void onDeleteJson(JsonObject result) {
        promoDialog.dismiss();
        DiyDialog progressDialog = DiyDialog.create(activity, activity.getLayoutInflater());

        progressDialog.addText(result.get("result").getAsString());
        progressDialog.addFirstButton("Ок")
                .setOnClickListener(v -> progressDialog.dismiss());
        progressDialog.show();
    }

    /**
     * Logs only; no message is shown to the user.
     */
    @Override
    public void onDeleteError(HttpException error) {
        Log2.error(TAG, Arrays.toString(error.getStackTrace()));
        Log2.error(TAG, error.response() + "");
    }

    /**
     * Reads mob_user.avatar from the response, stores it as USER_AVATAR, and loads apiBaseUrl plus
     * that path into the profile image (with default_photo while it loads) and into the navigation
     * header's first view, both as circle crops.
     */
    @Override
    public void onSaveJson(JsonObject response) {
        Log2.verbose("AVATAR", " " + response.toString());
        PrefsHelper.putString2(activity, "USER_AVATAR", response.get("mob_user").getAsJsonObject().get("avatar").getAsString());

        Glide.with(activity)
                .load(apiBaseUrl + response.get("mob_user").getAsJsonObject().get("avatar").getAsString())
                .asBitmap()
                .placeholder(R.drawable.default_photo)
                .centerCrop()
                .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                .into(avatarImage);

        if (navView != null) {
            ImageView avatar = (ImageView) navView.getHeaderView(0).findViewById(R.id.NavigationViewImageView);

            Glide.with(activity)
                    .load(apiBaseUrl + response.get("mob_user").getAsJsonObject().get("avatar").getAsString())
                    .asBitmap()
                    .centerCrop()
                    .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                    .into(avatar);
        }
    }

    /**
     * Closes the promo dialog and prints the error.
     */
    @Override
    public void onSaveError(HttpException error) {
        promoDialog.dismiss();
        error.printStackTrace();
    }

    /**
     * Falls back to the circle-cropped default photo when loading fails.
     */
    @Override
    public void onFetchError(HttpException error) {
        error.printStackTrace();
        Glide.with(activity)
                .load(R.drawable.default_photo)
                .asBitmap()
                .centerCrop()
                .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(activity))
                .into(avatarImage);
    }

    @Override
    public void onStop() {
        Log2.error("FRAGMENT", " ON STOP");
        super.onStop();
    }

    @Override
    public void onRefreshError(HttpException error) {
        error.printStackTrace();
    }

    /**
     * Refreshes the screen on every resume. It reloads favorites (which update the label through
     * onCompany) when attached and not finishing, counts stored interests, restores name and city
     * from preferences, and requests user info for the stored id.
     */
    @Override
    public void onResume() {
        AndroidUtils.initAnalytics((DsPlusApp) getActivity().getApplication(), "Профиль");
        if (isAdded()) {
            if (!activity.isFinishing())
                presenter.loadFavoriteCompanies();
        }
        CategoryDao dao = new CategoryDao(activity);
        // The DAO is opened, counted and closed right away, so no database handle stays open past
        // this method.
        dao.open();
        int interest = dao.count();
        dao.close();
        if (interest != 0) {
            // A count of 4 fills the interests_count format with 4; a count of zero falls back to
            // the plain interests label.
            interestsBtn.setText(activity.getString(R.string.interests_count, interest));
            Log2.verbose(TAG, "interest != 0");
        } else {
            interestsBtn.setText(activity.getString(R.string.interests));
            Log2.verbose(TAG, "interest == 0");
        }

        nameBtn.setText(PrefsHelper.getString2(getActivity(), "USER_NAME"));
        Log2.verbose(TAG, "CITY: " + PrefsHelper.getString2(getActivity(), "CITY_NAME"));
        cityBtn.setText(PrefsHelper.getString2(getActivity(), "CITY_NAME"));
        try {
            String userId = PrefsHelper.getString2(getActivity(), "USER_ID");
            // Integer.parseInt throws NumberFormatException for a null or non-numeric id, as after
            // logout, so the load is skipped and only the stack trace is printed.
            presenter.loadUserInfo(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log2.error("FRAGMENT", " ON PAUSE");
    }

    @Override
    public void onDestroy() {
        Log2.error("FRAGMENT", " ON DESTROY");
        super.onDestroy();
    }
}
