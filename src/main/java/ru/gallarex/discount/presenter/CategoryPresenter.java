/*
 * Loads discount lists and category pages of companies, and hands each result or error to the
 * attached CompanyDiscountsCallback. Each request is tracked by the base container, so onStop
 * cancels the ones still pending. attachView must run before a response arrives, because the
 * callbacks use the view field without a null check. The two company methods send the same request
 * and differ only in which view callbacks receive the first page and the later pages.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CompanyDiscountsCallback;

public class CategoryPresenter extends BasePresenter {
    private static final String tag = CategoryPresenter.class.getSimpleName();

    private CompanyDiscountsCallback view;

    public void loadDiscounts(int companyId, int cityId, int count) {
        addSubscription(model.getAllDiscounts(null, cityId, count)
                .subscribe(new Subscriber<Discount.DiscountsListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError(e);
                    }

                    @Override
                    public void onNext(Discount.DiscountsListResponse discountResponse) {
                        view.onDiscounts(discountResponse);
                    }
                }));
    }

    public void loadCompaniesByCategory(int cityId, int categoryId, int page, int limit, String sortType) {
        addSubscription(model.getCompaniesByCategory(cityId, categoryId, page, limit, sortType)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onCompanyError(e);
                    }

                    @Override
                    public void onNext(CompanyObject companyObject) {
                        // sortType is passed back unchanged alongside the page.
                        view.onCompany(companyObject, sortType);
                    }
                }));
    }

    /**
     * Must be called before any load, since the subscribers read this field when results arrive.
     */
    public void attachView(CompanyDiscountsCallback view) {
        this.view = view;
    }

    /**
     * Same request as loadCompaniesByCategory, but results go to onCompanyUpdated and failures to
     * onUpdateError, which keeps appended pages apart from the first load.
     */
    public void loadMoreCompaniesByCategory(int cityId, int categoryId, int page, int limit, String sortType) {
        addSubscription(model.getCompaniesByCategory(cityId, categoryId, page, limit, sortType)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onUpdateError(e);
                    }

                    @Override
                    public void onNext(CompanyObject companyObject) {
                        view.onCompanyUpdated(companyObject, sortType);
                    }
                }));
    }
}
