/*
 * Drives the wallet screen: the user's coin balance and its converted value, an earnings
 * breakdown, a paged list of bonus records, and a chain of dialogs for earning, transferring and
 * spending coins. onCreateView wires the views and requests the first page of history. Results
 * come back through the callback methods (onUser, onBonus, onCategories, onJson and the error
 * handlers), which fill the views. The spendFlowActive flag is shared by the spend button, the QR
 * scanner dialog and onQRCodeRead, and it decides whether a scanned code goes to a registration
 * check or prefills a coin transfer. onResume and onPause add and remove the app bar listener and
 * the badge broadcast receiver in matching pairs.
 */
package ru.gallarex.discount.view.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.CompanyPresenter2;
import ru.gallarex.discount.presenter.WalletPresenter;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.bonuses.BonusObj;
import ru.gallarex.discount.model.dto.bonuses.UserBonus;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.DateFormatter;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PermissionUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.QrCodeUtils;
import ru.gallarex.discount.utils.ShareUtils;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.adapters.WalletAdapter;
import ru.gallarex.discount.view.adapters.CategorySpinnerAdapter;
import ru.gallarex.discount.view.activity.AcDiscountNear;
import ru.gallarex.discount.view.activity.MainActivity;
import ru.gallarex.discount.view.UserCallback;
import ru.gallarex.discount.view.BonusCallback;
import ru.gallarex.discount.views.ToolbarController;

/**
 * Acts as the presenters' view through UserCallback and BonusCallback. It is also the click
 * listener for the three action buttons, the app bar offset listener and the QR read listener, so
 * each of those callbacks lands in a method below.
 */
public class WalletFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener,
    View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener, UserCallback, BonusCallback {

  private static final String logTag = WalletFragment.class.getSimpleName();

  @Inject CompanyPresenter2 companyPresenter;
  @Inject WalletPresenter walletPresenter;

  private WalletAdapter bonusAdapter;
  private LinearLayoutManager listLayoutManager;
  private RecyclerView bonusList;

  /**
   * promoCodeView is the only field here not bound in onCreateView. It is set each time the
   * transfer-by-number dialog opens and stays null until then, which is why onUser checks it
   * before writing the server's promo code into it.
   */
  private TextView promoCodeView,
      forecastView,
      friendsLabel,
      friendsValueView,
      rubbleSignView,
      purchaseLabel,
      cashbackValueView,
      rubbleSignView2,
      transferLabel,
      inviteLabel,
      shopLabel;

  private TextView walletNumberView,
      coinsValueView,
      equalSignView,
      dollarsValueView,
      dollarsSignView,
      coinsSignView;

  private ViewPager feedbackPager;

  private LinearLayout earnButton,
      transferButton,
      spendButton;

  private SwipeRefreshLayout refreshLayout;
  private CollapsingToolbarLayout collapsingToolbar;

  /**
   * onBonus attaches this decoration after each page. The swipe refresh handler, and onBonus when
   * a progress row was present, remove it before it is attached again.
   */
  private LastItemDivider paginationListener;
  /**
   * A new adapter is built by each company offer dialog, and onCategories also fills it when the
   * city categories arrive, so the response goes to the adapter of the most recently opened
   * dialog.
   */
  private CategorySpinnerAdapter categoryAdapter;
  /**
   * Created in onCreateView from the activity's bottom navigation; BadgesReceiver refreshes badges
   * only once it exists.
   */
  private BadgeManager bottomNavHelper;
  /**
   * Built at construction for the first onResume; onPause sets it to null after unregistering it.
   */
  private BadgesReceiver badgesReceiver = new BadgesReceiver();
  private AppBarLayout appBarLayout;

  /**
   * Scanner view and its dialog from the latest startQrScanner call; onQRCodeRead stops and
   * dismisses them when both are set.
   */
  private QRCodeReaderView qrReaderView;
  private DiyDialog qrDialog;

  /**
   * Opens the coin transfer form; id is a recipient code to prefill, or empty when the user will
   * type it. Send proceeds only when both fields have text, posts the recipient and the sum
   * through sendCoins, and closes the form. Any dismissal, by send or otherwise, reopens the
   * transfer menu. After showing, it asks for user info so that onUser can replace the stored
   * promo code in the form with the server's value.
   */
  private void showWalletTransferDialog(LayoutInflater inflater, String id) {
    final DiyDialog dialog = DiyDialog.create(getActivity(), inflater);
    final EditText friendPromo = dialog.addEditText(
        getActivity().getString(R.string.input_friend_promo_code), InputType.TYPE_CLASS_TEXT);
    final EditText summ = dialog.addEditText(getActivity().getString(R.string.input_summ),
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    // A scanned code arrives here prefilled, so focus jumps straight to the sum field.
    if (!id.isEmpty()) {
      friendPromo.setText(id);
      summ.requestFocus();
    }
    final Button send = dialog.addButton(getActivity().getString(R.string.send));
    send.setOnClickListener(v -> {
      if (friendPromo.getText().toString().isEmpty()) {
        friendPromo.setError(getActivity().getString(R.string.enter_promo_code));
      } else if (summ.getText().toString().isEmpty()) {
        summ.setError(getActivity().getString(R.string.enter_summ));
      } else {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("recipient_id", friendPromo.getText().toString());
        // Both values go out as the text the user typed; no number parsing happens here.
        jsonObject.addProperty("summ", summ.getText().toString());
        companyPresenter.sendCoins(jsonObject);
        dialog.dismiss();
      }
    });
    // Kept in the promoCodeView field so onUser can update this label later.
    promoCodeView = dialog.addPromoCode(
        PrefsHelper.getString2(getActivity(), "ru.gallarex.discount.PROMO_CODE"));
    dialog.setOnDismissListener(dialog1 -> {
      showTransferDialog();
    });
    dialog.show();
    final int userId = Integer.parseInt(PrefsHelper.getString2(getActivity(),
        "USER_ID"));
    walletPresenter.loadUserInfo(userId);
  }

  /**
   * Subscribes the badge receiver to the badge broadcast action; called from onResume.
   */
  private void registerBadgesReceiver() {
    // the receiver is dropped in onPause(), so a new one is needed after a pause
    if (badgesReceiver == null) {
      badgesReceiver = new BadgesReceiver();
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("dev.example.BADGES_RECEIVED_ACTION");
    // Each registration here is paired with the unregister in onPause().
    getActivity().registerReceiver(badgesReceiver, intentFilter);
  }

  /**
   * Refreshes the bottom navigation badges on broadcast. The key extra defaults to 0 when the
   * intent has no extras, and only the values 1 and 77 trigger an update; any other key is
   * ignored.
   */
  public class BadgesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log2.verbose(logTag, "RECEIVER!!!!!!!!!!!");
      int badgeKey = 0;
      if (intent.getExtras() != null) {
        Bundle extras = intent.getExtras();
        badgeKey = extras.getInt("dev.example.BADGES_RECEIVED_KEY");
      }
      // bottomNavHelper is set only in onCreateView, so a broadcast that arrives earlier is logged
      // and dropped.
      if (bottomNavHelper != null) {
        if (badgeKey == 1 || badgeKey == 77) {
          bottomNavHelper.updateBadges();
        }
      } else Log2.verbose(logTag, "NULLLL RECEIVER!!!!!!!!!!!");
    }
  }

  /**
   * Menu of ways to earn coins. Cashback, vote and the nearby search start activities and leave
   * this dialog open, and invite opens its dialog on top of it. The company offer option closes
   * this menu first, because the offer dialog reopens the menu when it is dismissed.
   */
  private void showEarnDialog() {
    final DiyDialog dialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
    dialog.addTitle(getString(R.string.earn_pcoins));
    dialog.addText(getString(R.string.wallet_first_title_text));
    dialog.addTopSpacer();

    Button cashback = dialog.addOptionButton(getString(R.string.cashback_pcoins));
    cashback.setOnClickListener(v -> {
          getActivity().startActivity(MainActivity.createIntent(getContext(), 4));
        }
    );
    Button invite = dialog.addOptionButton(getString(R.string.invite_friends_150));
    invite.setOnClickListener(v -> {
      showInviteDialog();
    });
    Button offerCompany = dialog.addOptionButton(getString(R.string.offer_company_350));
    offerCompany.setOnClickListener(v -> {
      dialog.dismiss();
      showCompanyOfferDialog();
    });
    Button vote = dialog.addOptionButton(getString(R.string.vote_350));
    vote.setOnClickListener(v -> {
      getActivity().startActivity(MainActivity.createIntent(getContext(), 13));
    });
    Button findPcoin = dialog.addOptionButton(getString(R.string.pcoins_near_));
    findPcoin.setOnClickListener(v -> {
      getActivity().startActivity(AcDiscountNear.createIntent((AppCompatActivity) getActivity()));
    });

    dialog.addBottomSpacer();

    Button ok = dialog.addButton(getString(R.string.ok));
    ok.setOnClickListener(v -> {
      dialog.dismiss();
    });

    dialog.show();
  }

  /**
   * Menu of transfer routes. The wallet number and my-QR options close it before opening their
   * dialogs, and those dialogs reopen this menu on dismissal. The scanner does the same only
   * outside the spend flow, so the user comes back here after each sub-step.
   */
  private void showTransferDialog() {
    final DiyDialog dialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
    dialog.addTitle(getString(R.string.transfer_pcoin));
    dialog.addText(getString(R.string.transfer_title));
    dialog.addTopSpacer();

    Button friendsFromContacts = dialog.addOptionButton(getString(R.string.friends_from_contacts));
    friendsFromContacts.setOnClickListener(v -> {
      getActivity().startActivity(MainActivity.createIntent(getContext(), 14));
    });
    Button transferViaWalletNumber = dialog.addOptionButton(getString(R.string.via_wallet_number));
    transferViaWalletNumber.setOnClickListener(v -> {
      showWalletTransferDialog(getActivity().getLayoutInflater(), "");
      dialog.dismiss();
    });
    Button scanQrCode = dialog.addOptionButton(getString(R.string.scan_qr_code));
    scanQrCode.setOnClickListener(v -> {
      // A scan started from this menu is a transfer, never a spend.
      spendFlowActive = false;
      // Without permission the menu stays open, and the scanner starts from
      // onRequestPermissionsResult once the camera is granted.
      if (PermissionUtils.hasCameraPermission(getContext())) {
        startQrScanner();
        dialog.dismiss();
      } else {
        PermissionUtils.requestCameraPermission(this);
      }
    });

    // Shows the user's own promo code as a QR image; tapping the image closes it and brings back
    // this menu.
    Button myQrCode = dialog.addOptionButton(getString(R.string.my_qr_code));
    myQrCode.setOnClickListener(v -> {
      DiyDialog dialog2 = DiyDialog.create(getContext(), getActivity().getLayoutInflater());
      View layout = dialog2.addQrCode(
          QrCodeUtils.generateQrCode(PrefsHelper.getString2(getContext(), "ru.gallarex.discount.PROMO_CODE")));
      layout.setOnClickListener(v1 -> {
        dialog2.dismiss();
      });
      dialog2.setOnDismissListener(dialog1 -> {
        showTransferDialog();
      });
      dialog2.show();

      dialog.dismiss();
    });

    dialog.addBottomSpacer();

    Button ok = dialog.addButton(getString(R.string.ok));
    ok.setOnClickListener(v -> {
      dialog.dismiss();
    });

    dialog.show();
  }

  /**
   * Shares a text that contains the stored promo code. When the invite is sent, it sets the
   * skip-lock flag on AppLockManager and then closes.
   */
  private void showInviteDialog() {
    final DiyDialog dialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
    dialog.addText(getActivity().getString(R.string.invite_friend_text));
    Button ok = dialog.addButton(getActivity().getString(R.string.invite));
    ok.setOnClickListener(v -> {
      ShareUtils.shareText(getActivity(),
          getActivity().getString(R.string.share_text,
              PrefsHelper.getString2(getActivity(), "ru.gallarex.discount.PROMO_CODE")));
      AppLockManager.setSkipLock(true);
      dialog.dismiss();
    });
    dialog.show();
  }

  /**
   * Form for proposing a company in the user's city. The spinner starts with a single placeholder
   * entry named by R.string.company while loadCityCategories runs, and onCategories swaps in the
   * real list. Send posts the name, the selected category's name when there is one, and the city
   * id through addNewCompany. Dismissal by either button returns to the earn menu.
   */
  private void showCompanyOfferDialog() {
    final DiyDialog dialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
    dialog.addText(getActivity().getString(R.string.input_company_for_offering));

    EditText companyName = dialog.addEditText(getActivity().getString(R.string.company_name),
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

    final Spinner categoriesSpinner = dialog.addSpinner();
    categoryAdapter = new CategorySpinnerAdapter(getActivity());
    categoryAdapter.setShowHint(false);

    List<Category> categories = new ArrayList<>();
    Category hintCategory = new Category();
    hintCategory.setName(getActivity().getString(R.string.company));
    categories.add(hintCategory);
    categoryAdapter.setCategories(categories);
    categoryAdapter.notifyDataSetChanged();
    companyPresenter.loadCityCategories(PrefsHelper.getInt2(getActivity(), "CITY"));
    // On touch the adapter switches into hint mode before the dropdown opens; returning false lets
    // the spinner still handle the touch.
    categoriesSpinner.setOnTouchListener((v, e) -> {
      categoryAdapter.setShowHint(true);
      categoryAdapter.notifyDataSetChanged();
      return false;
    });
    categoriesSpinner.setAdapter(categoryAdapter);

    dialog.addSecondButton(getActivity().getString(R.string.cancel)).setOnClickListener(app -> {
      dialog.dismiss();
    });
    dialog.addFirstButton(getActivity().getString(R.string.send))
        .setOnClickListener(v -> {
          String companyNameText = companyName.getText().toString();
          int city = PrefsHelper.getInt2(getActivity(), "CITY");
          JsonObject jsonObject = new JsonObject();
          jsonObject.addProperty("name", companyNameText);
          // The category key is left out when nothing is selected; the company name is sent even
          // when it is empty.
          if (categoriesSpinner.getSelectedItem() != null) {
            jsonObject.addProperty("category",
                ((Category) categoriesSpinner.getSelectedItem()).getName());
          }
          jsonObject.addProperty("city_id", city);
          companyPresenter.addNewCompany(jsonObject);
          dialog.dismiss();
        });
    dialog.setOnDismissListener(dialog1 -> showEarnDialog());
    dialog.show();
  }

  /**
   * Opens a dialog with a live camera scanner that reports to onQRCodeRead. The close button stops
   * the camera and returns to the transfer menu only when the scan was not for spending, then
   * clears the spend flag in both cases.
   */
  private void startQrScanner() {
    qrDialog = DiyDialog.create(getContext(), getActivity().getLayoutInflater());
    qrReaderView = qrDialog.addQrScanner();
    qrReaderView.setOnQRCodeReadListener(this);
    qrReaderView.startCamera();
    Button close = qrDialog.addButton(getActivity().getString(R.string.close));
    close.setOnClickListener(v1 -> {
      qrReaderView.stopCamera();
      qrDialog.dismiss();
      if (!spendFlowActive) showTransferDialog();
      spendFlowActive = false;
    });
    qrDialog.show();
  }

  // true when the QR scanner was opened from the spend button
  private boolean spendFlowActive = false;

  /**
   * Inflates the wallet layout and also reconfigures views owned by the activity: the shared
   * toolbar, the drawer container, the main view pager and the bottom navigation badges. It binds
   * and styles the balance views and requests the first bonus page; user info is loaded in
   * onResume.
   */
  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.first_wallet_frag_layout, container, false);

    // Both presenters get this view before any load is started below or in onResume().
    companyPresenter.setView(this);
    walletPresenter.setView(this);

    Toolbar toolbar = getActivity().findViewById(R.id.ToolbarBar);
    ToolbarController toolbarController = new ToolbarController((AppCompatActivity) getActivity(), toolbar);
    toolbarController.setTitle(getActivity().getString(R.string.your_wallet));
    toolbarController.setRightButtonImage(R.drawable.ic_qr_code);
    // The toolbar QR button shows the user's promo code as a QR image, like the transfer menu's
    // option but without reopening a menu afterwards.
    toolbarController.getRightButton().setOnClickListener(v -> {
      final DiyDialog dialog = DiyDialog.create(getContext(), getActivity().getLayoutInflater());
      View layout = dialog.addQrCode(
          QrCodeUtils.generateQrCode(PrefsHelper.getString2(getContext(), "ru.gallarex.discount.PROMO_CODE")));
      layout.setOnClickListener(v1 -> {
        dialog.dismiss();
      });
      dialog.show();
    });
    toolbarController.hideCategorySortTab();
    // These views belong to the activity, so this screen shows the drawer container and hides the
    // main pager each time its view is created.
    getActivity().findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
    getActivity().findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

    AHBottomNavigation bottomNavBar = getActivity().findViewById(R.id.bottom_navigation);
    bottomNavHelper = BadgeManager.create(getActivity(), bottomNavBar);
    bottomNavHelper.updateBadges();

    collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
    collapsingToolbar.setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));

    listLayoutManager = new LinearLayoutManager(getActivity());

    bonusList = rootView.findViewById(R.id.firstRcv);
    bonusAdapter = new WalletAdapter(getActivity());
    // The decoration is given the action bar height and is attached only once a page arrives in
    // onBonus.
    paginationListener = new LastItemDivider(AndroidUtils.getActionBarSize(getActivity()));

    // The adapter starts marked as end reached, so onResume() skips loadBonusHistory. Swipe refresh loads
    // history regardless of this flag.
    bonusAdapter.setEndReached(true);
    bonusList.setLayoutManager(listLayoutManager);
    bonusList.setAdapter(bonusAdapter);
    companyPresenter.loadBonusHistory(bonusList);
    bonusList.setTag("dev.example.FIRST_RCV_TAG");

    appBarLayout = rootView.findViewById(R.id.app_bar_layout);

    walletNumberView = rootView.findViewById(R.id.walletNumberTxt);
    walletNumberView.setTypeface(DsPlusApp.regularFont);

    coinsValueView = rootView.findViewById(R.id.coinsValueTxt);
    coinsValueView.setTypeface(DsPlusApp.boldFont);
    coinsValueView.setTag("dev.example.COINS_VALUE_TAG");

    equalSignView = rootView.findViewById(R.id.equalSign);
    equalSignView.setTypeface(DsPlusApp.regularFont);

    dollarsValueView = rootView.findViewById(R.id.dollarsValueTxt);
    dollarsValueView.setTypeface(DsPlusApp.boldFont);
    dollarsValueView.setTag("dev.example.DOLLARS_VALUE_TAG");

    dollarsSignView = rootView.findViewById(R.id.dollarsSign);
    dollarsSignView.setTypeface(DsPlusApp.boldFont);

    forecastView = rootView.findViewById(R.id.forecastText);
    forecastView.setTypeface(DsPlusApp.regularFont);
    forecastView.setTag("dev.example.FORECAST_TAG");

    friendsLabel = rootView.findViewById(R.id.friendsTxt);
    friendsLabel.setTypeface(DsPlusApp.regularFont);

    friendsValueView = rootView.findViewById(R.id.friendsValueTxt);
    friendsValueView.setTypeface(DsPlusApp.regularFont);
    friendsValueView.setTag("dev.example.FIRST_FRIEND_TAG");

    rubbleSignView = rootView.findViewById(R.id.rubbleSign);
    rubbleSignView.setTypeface(DsPlusApp.coinFont);

    purchaseLabel = rootView.findViewById(R.id.purchaseTxt);
    purchaseLabel.setTypeface(DsPlusApp.regularFont);

    cashbackValueView = rootView.findViewById(R.id.purchaseValueTxt);
    cashbackValueView.setTypeface(DsPlusApp.regularFont);
    cashbackValueView.setTag("dev.example.CASHBACK_TAG");

    rubbleSignView2 = rootView.findViewById(R.id.rubbleSign2);
    rubbleSignView2.setTypeface(DsPlusApp.coinFont);

    transferLabel = rootView.findViewById(R.id.transferTxt);
    transferLabel.setTypeface(DsPlusApp.regularFont);

    inviteLabel = rootView.findViewById(R.id.inviteFriendTxt);
    inviteLabel.setTypeface(DsPlusApp.regularFont);

    shopLabel = rootView.findViewById(R.id.shopTxt);
    shopLabel.setTypeface(DsPlusApp.regularFont);

    refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

    coinsSignView = rootView.findViewById(R.id.coinsSign);
    coinsSignView.setTypeface(DsPlusApp.coinFont);

    earnButton = rootView.findViewById(R.id.earnBtn);
    earnButton.setOnClickListener(this);

    transferButton = rootView.findViewById(R.id.transferBtn);
    transferButton.setOnClickListener(this);

    spendButton = rootView.findViewById(R.id.spendBtn);
    spendButton.setOnClickListener(this);

    feedbackPager = getActivity().findViewById(R.id.feedbackPager);

    TextView promoCodeText = rootView.findViewById(R.id.promoCodeText);
    promoCodeText.setText(
        PrefsHelper.getString2(getActivity(), "ru.gallarex.discount.PROMO_CODE"));
    // Copies on press rather than on release. ACTION_DOWN puts the promo code on the clipboard
    // with an empty label and shows a toast, ACTION_UP forwards to performClick for accessibility,
    // and returning true consumes every event.
    promoCodeText.setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          ClipboardManager clipboard =
              (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clipData = ClipData.newPlainText("",
              PrefsHelper.getString2(getActivity(),
                  "ru.gallarex.discount.PROMO_CODE"));
          // getSystemService may return null, and in that case only the toast appears.
          if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
          }
          Toast.makeText(getContext(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
          break;
        case MotionEvent.ACTION_UP:
          v.performClick();
          break;
      }
      return true;
    });

    // A full reload. It requests user info again, then empties the list, removes the decoration
    // and cancels any running history request before asking for history once more.
    refreshLayout.setOnRefreshListener(() -> {
      final int userId = Integer.parseInt(PrefsHelper.getString2(getActivity(),
          "USER_ID"));
      walletPresenter.loadUserInfo(userId);

      bonusAdapter.clearBonuses();
      bonusList.removeItemDecoration(paginationListener);
      companyPresenter.cancelRequest();
      companyPresenter.loadBonusHistory(bonusList);
    });

    return rootView;
  }

  @Override
  public void onCategoriesError(HttpException e) {
    // A failed category load only shows a toast; the spinner keeps its placeholder entry.
    Toast.makeText(getActivity(),
        getActivity().getString(R.string.operations_error),
        Toast.LENGTH_SHORT).show();
    e.printStackTrace();
  }

  /**
   * Replaces the placeholder entry in the company offer spinner with the city's categories.
   */
  @Override
  public void onCategories(Categories categories) {
    List<Category> categoryList = categories.getCategories();
    categoryAdapter.setCategories(categoryList);
    categoryAdapter.notifyDataSetChanged();
  }

  public void onEmptyResponse() {
  }

  public void onLoadingFinished() {
  }

  /**
   * Only request code 979 is checked, and it counts as granted only when no entry in grantResults
   * differs from PERMISSION_GRANTED; any other code leaves the flag false. On grant the scanner
   * opens and keeps the current value of spendFlowActive. On refusal from Android 6 on, the
   * rationale case is only logged; otherwise PermissionUtils shows its permission dialog.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log2.verbose(logTag, "onRequestPermissionsResult !!!!!!!!!!! ");
    boolean permissionsGranted = false;
    switch (requestCode) {
      case 979:
        permissionsGranted = true;
        for (int result : grantResults) {
          if (permissionsGranted && result != PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = false;
          }
        }
        break;
    }

    if (permissionsGranted) {
      Log2.verbose(logTag, "permissions allowed");
      startQrScanner();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        Log2.verbose(logTag, "permissions denied");
      } else {
        PermissionUtils.showPermissionDialog(getActivity());
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DsPlusApp.getComponent().inject(this);
  }

  /**
   * Pull to refresh works only with the app bar fully expanded, at offset 0. Any collapse gives a
   * negative offset and disables it.
   */
  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
    refreshLayout.setEnabled(i == 0);
  }

  /**
   * Shows the reply's result text in a dialog with a single dismiss button.
   */
  @Override
  public void onJson(JsonObject updateResult) {
    Log2.verbose("TAG", updateResult.toString());
    String infoText = updateResult.get("result").getAsString();
    if (infoText != null) {
      DiyDialog dialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
      dialog.addText(infoText);
      dialog.addButton("Ок").setOnClickListener(v -> {
        dialog.dismiss();
      });
      dialog.show();
    }
  }

  /**
   * A successful update only shows a toast; the reply itself is logged.
   */
  @Override
  public void onJsonUpdate(JsonObject userUpdateResult) {
    Log2.verbose(logTag, userUpdateResult.toString());
    Toast.makeText(getActivity(),
        getActivity().getString(R.string.request_success),
        Toast.LENGTH_SHORT
    ).show();
  }

  @Override
  public void onUpdateError(HttpException e) {
    e.printStackTrace();
  }

  @Override
  public void onString(String message) {
    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Closes the scanner first so the camera is released, then routes the text. In the spend flow it
   * goes to checkRegistration; otherwise it becomes the prefilled recipient in the transfer form.
   * The flag is reset so the next scan counts as a transfer unless the spend button sets it again.
   */
  @Override
  public void onQRCodeRead(String text, PointF[] points) {
    if (qrReaderView != null && qrDialog != null) {
      qrReaderView.stopCamera();
      qrDialog.dismiss();
    }
    Log2.verbose(logTag, "Scanned Text: " + text);
    if (spendFlowActive) {
      companyPresenter.checkRegistration(text);
    } else {
      showWalletTransferDialog(getActivity().getLayoutInflater(), text);
    }
    spendFlowActive = false;
  }

  @Override
  public void onError(HttpException t) {
    t.printStackTrace();
  }

  /**
   * Fills the balance header from the user record. coinsValueView gets the coin count in Russian
   * format with its two fraction digits shrunk to 60%, so 12.5 becomes "12,50" with a smaller
   * "50". dollarsValueView gets coins times the exchange rate, so 12.5 × 2.0 gives "25,00".
   */
  @Override
  public void onUser(MobileUser mobileUser) {
    Log2.verbose(logTag, "onUserInfoComplete");
    if (promoCodeView != null && mobileUser != null) {
      promoCodeView.setText(mobileUser.getUser().getPromo());
    }

    if (mobileUser != null) {
      MobileUser.User user = mobileUser.getUser();

      float pcoins = user.getPcoins();
      float exchangeRate = user.getExchangeRate();
      long exchangeDate = user.getExchangeDate();

      Log2.verbose(logTag, "!exchangeDate: "
          + exchangeDate + " date: "
          + DateFormatter.formatDate(exchangeDate)
      );

      forecastView.setText(getString(R.string.forecast,
          DateFormatter.formatDate(exchangeDate))
      );

      if (coinsValueView != null) {
        // The ru locale uses a comma as the decimal separator, and %.2f gives two fraction digits,
        // which is what lets the span below mark the last two characters.
        String coinsValue = String.format(new Locale("ru"), "%.2f", pcoins);
        SpannableString s = new SpannableString(coinsValue);
        s.setSpan(new RelativeSizeSpan(0.6f), coinsValue.length() - 2,
            coinsValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        coinsValueView.setText(s);
      }

      if (dollarsValueView != null) {
        String dollarsValue2 = String.format(new Locale("ru"),
            "%.2f", (pcoins * exchangeRate));
        dollarsValueView.setText(dollarsValue2);
      }

      Log2.verbose(logTag, "user.getPcoinInvite(): "
          + user.getPcoinInvite() + " user.getPcoinCashBack(): "
          + user.getPcoinCashBack());

      // These two use Locale.ENGLISH, so they show a decimal point: 3.0 becomes "3.00", unlike the
      // comma in the balance above.
      friendsValueView.setText(String.format(Locale.ENGLISH, "%.2f", user.getPcoinInvite()));
      cashbackValueView.setText(String.format(Locale.ENGLISH, "%.2f", user.getPcoinCashBack()));
    } else {
      Log2.verbose(logTag, "mob user is null!!!");
    }
  }

  /**
   * Appends one page of bonus history. A full page holds 20 records and adds a progress row after
   * them, so an adapter with more than 20 items still ends with the progress row from the previous
   * page.
   */
  @Override
  public void onBonus(BonusObj bonusObj) {

    List<UserBonus> bonuses = bonusObj.getUserBonuses();

    /**
     * remove the last progress item when a further page is loaded
     */
    int adapterSize = bonusAdapter.getItemCount();
    // Trace: after a first full page the adapter holds 21 items; removeLastItem leaves 20, and
    // notifyItemRemoved(20) reports the index the progress row had.
    if (adapterSize > 20) {
      bonusAdapter.removeLastItem();
      bonusAdapter.notifyItemRemoved(bonusAdapter.getItemCount());
      bonusList.removeItemDecoration(paginationListener);
    }

    /** add progress item when a full page of 20 bonuses came */
    if (bonuses.size() == 20) {
      UserBonus progressItem = new UserBonus();
      progressItem.setViewType(1);
      bonuses.add(progressItem);
    }
    bonusAdapter.addBonuses(bonuses);
    // The inserted range starts at the old end. With 20 items kept and a new full page of 20 plus
    // progress, the adapter holds 41 and the range covers positions 20 to 40, which is 21 items.
    bonusAdapter.notifyItemRangeInserted(bonusAdapter.getItemCount() - bonuses.size(), bonuses.size());
    bonusList.addItemDecoration(paginationListener);
    bonuses.clear();
    // Stops the swipe spinner whether or not this page came from a refresh.
    if (refreshLayout != null) refreshLayout.setRefreshing(false);
  }

  @Override
  public void onBonusError(HttpException e) {
    e.printStackTrace();
    // Stopping the spinner here too keeps a failed refresh from leaving it running.
    if (refreshLayout != null) refreshLayout.setRefreshing(false);
  }

  @Override
  public void onUserError(HttpException e) {
    // A failed user load leaves the balance views as they were.
    Log2.verbose(logTag, "onUserInfoError");
    e.printStackTrace();
  }

  /**
   * Presenters are null-checked because they are set only by inject in onCreate().
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (companyPresenter != null) {
      companyPresenter.onStop();
    }
    if (walletPresenter != null) {
      walletPresenter.onStop();
    }
  }

  /**
   * The spend flag is set after the scanner starts or permission is requested. It is read only
   * later, in onQRCodeRead, in the close button or in onRequestPermissionsResult, so it is already
   * true by then.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.earnBtn:
        showEarnDialog();
        break;
      case R.id.transferBtn:
        showTransferDialog();
        break;
      case R.id.spendBtn:
        if (PermissionUtils.hasCameraPermission(getContext())) {
          startQrScanner();
        } else {
          PermissionUtils.requestCameraPermission(this);
        }
        spendFlowActive = true;
        break;
      // Moves the activity's feedback pager to its second page with animation.
      case R.id.firstRightArrow:
        feedbackPager.setCurrentItem(1, true);
        Log2.verbose(logTag, "first right onClick");
        break;
    }
  }

  /**
   * This undoes onPause(): it re-adds the offset listener and re-registers the badge receiver, then
   * reloads user info.
   */
  @Override
  public void onResume() {
    super.onResume();
    appBarLayout.addOnOffsetChangedListener(this);
    registerBadgesReceiver();

    // A USER_ID that is not a number is caught here so resume continues; in that case user info is
    // simply not reloaded.
    try {
      final int userId = Integer.parseInt(
          PrefsHelper.getString2(getActivity(), "USER_ID"));
      walletPresenter.loadUserInfo(userId);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    /** if we already loaded last page of bonuses, don't do useless call */
    if (!bonusAdapter.isEndReached()) {
      companyPresenter.loadBonusHistory(bonusList);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    appBarLayout.removeOnOffsetChangedListener(this);
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    // The field is nulled on success so that registerBadgesReceiver makes a fresh receiver next
    // time.
    try {
      if (badgesReceiver != null) {
        getActivity().unregisterReceiver(badgesReceiver);
        badgesReceiver = null;
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }
}
