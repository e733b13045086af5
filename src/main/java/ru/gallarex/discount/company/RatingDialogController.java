/*
 * Lets a user rate and review one company. checkAuthAndRate shows a login prompt when no
 * AUTH_TOKEN preference is stored, and otherwise opens a review dialog prefilled from the rating
 * given to setRating. Saving builds a Rating for companyId and sends it through the injected
 * RatingPresenter, together with a progress dialog and the caller's callback. After a login
 * started here, the host activity must pass its result to onActivityResult for the dialog to open.
 */
package ru.gallarex.discount.company;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.presenter.RatingPresenter;
import ru.gallarex.discount.utils.BiCallback;
import ru.gallarex.discount.utils.Callback2;
import ru.gallarex.discount.utils.DialogUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;

public class RatingDialogController {
    @Inject
    RatingPresenter ratingService;


    Activity activity;
    int companyId;
    Rating rating;
    /**
     * Passed through to sendRating and never invoked by this class itself.
     */
    Callback2<Integer> callback;

    public RatingDialogController(Activity activity, int companyId, Callback2<Integer> callback) {
        DsPlusApp.getComponent().inject(this);
        this.activity = activity;
        this.companyId = companyId;
        this.callback = callback;
    }

    private void saveRating(float ratingValue, String review) {

        Rating newRating = new Rating();
        newRating.value = ratingValue;
        newRating.review = review;
        newRating.companyId = companyId;

        ProgressDialog progressDialog = DialogUtils.showProgressDialog(activity, "Рейтинг", "Сохранение");
        // Sending is skipped while ratingService is null; the constructor injects it.
        if(ratingService != null) {
            ratingService.sendRating(activity, progressDialog, callback, newRating);
        }
    }

    
    private void showRatingDialog() {
        // The dialog reports the review first and the value second, and this lambda swaps them
        // into saveRating's value-then-review order.
        BiCallback<String, Float> ratingCallback = (review, value) -> saveRating(value, review);
        // With no previous rating, the dialog opens with empty text and zero stars.
        String review = rating == null ? "" : rating.review;
       
        float ratingStart = rating == null ? 0 : rating.value;

        DialogUtils.showReviewDialog(
                activity, "Отзыв", "Сохранить", "Отмена", 
                ratingStart, review, ratingCallback, null);
    }

    public void checkAuthAndRate() {
        if (PrefsHelper.getString2(activity, "AUTH_TOKEN") == null) {
            // Request code 1 here must match the case handled in onActivityResult.
            Callback2<Integer> callback = integer -> {
                Intent intent = new Intent(activity, AcAuthentication.class);
                activity.startActivityForResult(intent, 1);
            };
            DialogUtils.showAuthDialog(activity, callback, null);
        } else {
            showRatingDialog();
        }
    }

    /**
     * Returns true for request code 1 even when login failed and no dialog opens, marking the
     * result as handled. Any other code returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1 :
                if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                    showRatingDialog();
                }
                return true;
        }

        return false;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}
