/*
 * Fetches company and category data from the inherited model and routes each result to its own
 * CategoriesCallback method. Favorite companies go to onCompany, new companies for a city to
 * onCompanyUpdated, and categories to onCategories. Each load has a separate error method, so the
 * view can tell which request failed. Errors of every type are forwarded. setView must be called
 * before any result arrives, since every subscriber dereferences view.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CategoriesCallback;

public class CompaniesPresenter extends BasePresenter {

    private static final String TAG = CompaniesPresenter.class.getSimpleName();
    private CategoriesCallback view;

    public void loadFavoriteCompanies() {
        addSubscription(model.getFavoriteCompanies().subscribe(new Subscriber<CompanyObject>() {
            @Override
            public void onNext(CompanyObject companies) {
                view.onCompany(companies);
            }

            @Override
            public void onError(Throwable error) {
                view.onError(error);
            }

            @Override
            public void onCompleted() {

            }
        })
       );
    }

    /**
     * Returns the same CompanyObject type as the favorites load. It reports through
     * onCompanyUpdated and onCompanyError, which keeps it apart from the favorites result.
     */
    public void loadNewCompaniesByCity(int cityId) {
        addSubscription(model.getNewCompaniesByCity(cityId)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onNext(CompanyObject companies) {
                        view.onCompanyUpdated(companies);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.onCompanyError(error);
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    /**
     * cityId and sort pass to the model unchanged. An error here goes to onUpdateError, not
     * onError.
     */
    public void loadCategories(int cityId, String sort){
        addSubscription(model.getCategories(cityId, sort)
                .subscribe(new Subscriber<Categories>() {
                    @Override
                    public void onNext(Categories categories) {
                        view.onCategories(categories);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.onUpdateError(error);
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    /**
     * Only stores the callback. Requests issued before this call would fail when their reply
     * touches view.
     */
    public void setView(CategoriesCallback view) {
        this.view = view;
    }
}
