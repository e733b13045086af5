package ru.gallarex.discount.presenter;

import android.app.Activity;
import android.app.ProgressDialog;

import g.j;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.FavoriteCompany;
import ru.gallarex.discount.utils.PrefsHelper;

public class FavoritePresenter extends BasePresenter {
    private static final String tag = FavoritePresenter.class.getSimpleName();

    /**
     * Injects on each call. The dialog is hidden and cancelled on both success and failure.
     */
    public void addFavoriteCompany(Activity activity, ProgressDialog progressDialog, FavoriteCompany.FavoriteCompanyRequest body) {
        DsPlusApp.getComponent().inject(this);

        addSubscription(model.postFavoriteCompany(body)
                .b(new j<FavoriteCompany.FavoriteCompanyResponse>() {
                    @Override
                    public void a() {
                        onStop();
                    }

                    @Override
                    public void a(Throwable t) {
                        com.google.a.a.a.a.a.a_2.a(t);
                        progressDialog.hide();
                        progressDialog.cancel();
                        // An expired token is dropped so that the user signs in again
                        if (t instanceof f.a_2 && ((f.a_2) t).a().a() == 401) {
                            Log2.error("FAVORITE BTN ERROR", "IF STATUS = 401");
                            PrefsHelper.putString2(activity, "AUTH_TOKEN", null);
                        }
                        // Runs for every failure; only a 401 clears AUTH_TOKEN first, and other
                        // statuses keep the stored token.
                        onStop();
                    }

                    @Override
                    public void a(FavoriteCompany.FavoriteCompanyResponse companyResponse) {
                        progressDialog.hide();
                        progressDialog.cancel();
                    }
                }));
    }
}
