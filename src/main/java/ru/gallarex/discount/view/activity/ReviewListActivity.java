/*
 * Lists the ratings of one company, whose id comes from the "EXTRA_ID" extra (0 if absent).
 * onCreate injects and attaches the presenter and requests the ratings. onRatings adds them to the
 * adapter and, when the response carries a "user_rating" entry, shows the current user's own
 * rating with a round avatar in a separate block. The floating button offers sign-in when no auth
 * token is stored and otherwise hands over to RatingDialogController, which also receives OK
 * activity results. The lifecycle callbacks report to AppLockManager and stop the presenter.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.company.RatingDialogController;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.presenter.RatingsListPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.RatingsCallback;
import ru.gallarex.discount.view.adapters.RatingAdapter;
import ru.gallarex.discount.views.ToolbarController;

public class ReviewListActivity extends BaseActivity implements RatingsCallback {

    private ListView listView;
    private LinearLayout reviewFab;
    private ImageView userImage;
    private RatingAdapter ratingsAdapter;
    private RatingDialogController ratingController;

    private View ratingLayout;
    private TextView reviewText;
    private TextView ratingText;

    /**
     * Set from the intent in onCreate, before the rating controller and the ratings request use
     * it.
     */
    private int companyId;
    /**
     * Holds the user's own rating from the latest onRatings call; it is null when the response has
     * no "user_rating" entry.
     */
    private Rating userRating;

    @Inject
    RatingsListPresenter ratingsPresenter;

    @Override
    public void onError(Throwable error) {
        // Logs the error and shows a generic toast; the list keeps whatever it already had.
        Log2.info(ReviewListActivity.class.getSimpleName(), String.valueOf(error));
        Toast.makeText(ReviewListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRatings(Rating.RatingsListResponse response) {
        // addAll appends, so a second onRatings call adds rows after the existing ones instead of
        // replacing them.
        ratingsAdapter.addAll(response.ratings);

        // A missing "user_rating" key gives null, which hides the user's own rating block below.
        userRating = response.meta.get("user_rating");

        // The controller gets the rating even when it is null, before the block's visibility is
        // chosen.
        ratingController.setRating(userRating);

        if (userRating == null) {
            ratingLayout.setVisibility(View.GONE);
        } else {
            ratingLayout.setVisibility(View.VISIBLE);
            reviewText.setText(userRating.review);
            ratingText.setText(getString(R.string.user_rating, userRating.value));
            Log2.verbose("ReviewListActivity", Api.apiBaseUrl + userRating.userAvatar);
            // The avatar URL is the API base URL followed by the rating's avatar path.
            // CropCircleTransformation draws it as a circle in userImage.
            com.bumptech.glide.Glide.with(this)
                    .load(Api.apiBaseUrl + userRating.userAvatar)
                    .asBitmap()
                    .transform(new jp.wasabeef.glide.transformations.CropCircleTransformation(ReviewListActivity.this))
                    .into(userImage);
        }
    }

    public void onRatingChanged(int newRatingValue) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK or a cancel shows the error toast. OK results go
        // to the controller, and the toast appears only if it reports them unprocessed.
        if (resultCode == RESULT_OK) {

            boolean processed = ratingController.onActivityResult(requestCode, resultCode, data);

            if (!processed) {
                Toast.makeText(ReviewListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode != RESULT_CANCELED) {
            Toast.makeText(ReviewListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a null token counts as signed out; an empty string goes on to checkAuthAndRate.
            if (PrefsHelper.getString2(ReviewListActivity.this, "AUTH_TOKEN") == null) {
                showSignInPrompt();
            } else {
                ratingController.checkAuthAndRate();
            }
        }
    };

    /**
     * Builds a sign-in dialog from a custom layout. Accept opens AcAuthentication and then
     * dismisses the dialog; decline only dismisses it. The dialog is created before the listeners
     * because both lambdas capture it.
     */
    private void showSignInPrompt() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_for_message_nd, null);

        AlertDialog dialog = new AlertDialog.Builder(ReviewListActivity.this).create();
        Button buttonAccept = (Button) dialogView.findViewById(R.id.DialogDescriptionBtn);
        Button buttonDecline = (Button) dialogView.findViewById(R.id.DialogDescriptionCancelBtn);

        ViewStyler.applyFont((LinearLayout) dialogView.findViewById(R.id.DialogDescriptionMain), DsPlusApp.regularFont);

        buttonAccept.setOnClickListener(v -> {
            startActivity(new Intent(ReviewListActivity.this, AcAuthentication.class));
            dialog.dismiss();
        });

        buttonDecline.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so ratingsPresenter is set before it is used below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list_red);

        // Attached before loadRatings at the end of onCreate, so the presenter's callbacks have a
        // view.
        ratingsPresenter.setView(this);

        reviewFab = (LinearLayout) findViewById(R.id.AcReviewFAB);
        userImage = (ImageView) findViewById(R.id.ReviewUserImage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        toolbar.setBackgroundResource(ThemeResources.getThemeGradient(this));
        new ToolbarController(this, toolbar, R.drawable.ic_back_arrow_round, getString(R.string.reviews), R.drawable.bg_transparent).bindBackButton();

        ViewStyler.applyFont((LinearLayout) findViewById(R.id.activity_review_list_base_layout), DsPlusApp.regularFont);

        companyId = getIntent().getIntExtra("EXTRA_ID", 0);
        ratingsAdapter = new RatingAdapter(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(ratingsAdapter);

        // Built after companyId is read because the controller rates that company.
        ratingController = new RatingDialogController(this, companyId, value -> onRatingChanged(1));

        ratingLayout = findViewById(R.id.userRatingLayout);
        ratingText = (TextView) findViewById(R.id.ratingText);
        reviewText = (TextView) findViewById(R.id.reviewText);

        reviewFab.setOnClickListener(fabClickListener);
        // Requested last, after the adapter and the user rating views exist, because onRatings
        // writes to all of them.
        ratingsPresenter.loadRatings(companyId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button follows the same path as the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        // Sends an analytics screen name made of a fixed prefix followed by
        // PrefsHelper.companyNameKey, on every resume and before super.onResume().
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(),
                "\u041e\u0442\u0437\u044b\u0432\u044b \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438 - " + PrefsHelper.companyNameKey);
        AppLockManager.onActivityStarted(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The presenter is null-checked before it is told to stop.
        if (ratingsPresenter != null) {
            ratingsPresenter.onStop();
        }

        AppLockManager.onActivityPaused(this);
    }
}
