/*
 * Loads the user's favorite companies and passes them to the attached CompanyLoadCallback. Every
 * failure prints its stack trace, but only HTTP errors reach the view. attachView must come before
 * the load, since the callbacks read the view field.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CompanyLoadCallback;

public class FavoriteCompaniesPresenter extends BasePresenter {
    private static final String tag = FavoriteCompaniesPresenter.class.getSimpleName();

    private CompanyLoadCallback view;

    public void loadFavoriteCompanies() {
        addSubscription(model.getFavoriteCompanies()
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof HttpException) {
                            view.onError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(CompanyObject companyObject) {
                        Log2.verbose(tag, "FAVORITE COMPANIES LOADED");
                        view.onCompany(companyObject);
                    }
                }));
    }

    public void attachView(CompanyLoadCallback view) {
        this.view = view;
    }
}
