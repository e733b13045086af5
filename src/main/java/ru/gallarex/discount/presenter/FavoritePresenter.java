/*
 * Posts a favorite-company request while the caller shows a progress dialog, and closes that
 * dialog when the request succeeds or fails. It holds no view; the activity and dialog are passed
 * with each call. A 401 response clears the stored auth token, and each terminal event calls
 * onStop, which clears every tracked subscription.
 */
package ru.gallarex.discount.presenter;

import android.app.Activity;
import android.app.ProgressDialog;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.FavoriteCompany;
import ru.gallarex.discount.utils.PrefsHelper;

public class FavoritePresenter extends BasePresenter {
    private static final String tag = FavoritePresenter.class.getSimpleName();

    public void addFavoriteCompany(Activity activity, ProgressDialog progressDialog, FavoriteCompany.FavoriteCompanyRequest body) {
        // Injection is repeated on each call, before model is read.
        DsPlusApp.getComponent().inject(this);

        addSubscription(model.postFavoriteCompany(body)
                .subscribe(new Subscriber<FavoriteCompany.FavoriteCompanyResponse>() {
                    @Override
                    public void onCompleted() {
                        onStop();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // hide and cancel both close the dialog; cancel also fires the dialog's
                        // cancel listener, if one is set.
                        progressDialog.hide();
                        progressDialog.cancel();
                        // An expired token is dropped so that the user signs in again
                        if (t instanceof retrofit.HttpException && ((retrofit.HttpException) t).response().code() == 401) {
                            Log2.error("FAVORITE BTN ERROR", "IF STATUS = 401");
                            // Storing null under AUTH_TOKEN is how the token is dropped; other
                            // HTTP codes leave it in place.
                            PrefsHelper.putString2(activity, "AUTH_TOKEN", null);
                        }
                        onStop();
                    }

                    @Override
                    public void onNext(FavoriteCompany.FavoriteCompanyResponse companyResponse) {
                        // The response body is not read; success only closes the dialog.
                        progressDialog.hide();
                        progressDialog.cancel();
                    }
                }));
    }
}
