/*
 * Fetches one company by id and passes it to the attached CompanyCallback; attachView must come
 * first, because the callbacks read the view field.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CompanyCallback;

public class CompanyPresenter extends BasePresenter {
    private static final String tag = CompanyPresenter.class.getSimpleName();

    private CompanyCallback view;

    public void loadCompany(int company_id) {
        addSubscription(model.getCompany(company_id)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP errors reach the view; other failures, such as I/O or parse
                        // errors, end without a callback.
                        if (e instanceof HttpException) {
                            view.onError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(CompanyObject companyObject) {
                        view.onCompany(companyObject);
                    }
                }));
    }

    public void attachView(CompanyCallback view) {
        this.view = view;
    }
}
