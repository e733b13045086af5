/*
 * Serves a CategoriesCompanyCallback with the new companies of a city, likes, company submissions
 * and city categories. Each method starts one model request, passes its subscription to
 * addSubscription, and routes each emitted value to one view method and HttpException failures to
 * a matching error method. Failures of other types are not reported. setView stores the view and
 * runs the component's inject, and must come before any request because every callback reads view.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CategoriesCompanyCallback;

public class NewCompaniesPresenter extends BasePresenter {

    private static final String TAG = NewCompaniesPresenter.class.getSimpleName();

    private CategoriesCompanyCallback view;

    public void setView(CategoriesCompanyCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * The city id is passed through unchanged. Each CompanyObject goes to onCompany.
     */
    public void loadNewCompanies(int cityId) {
        addSubscription(model.getNewCompanies(cityId).subscribe(new Subscriber<CompanyObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onUpdateError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(CompanyObject companies) {
                // Called once for each CompanyObject, so a stream of several companies reaches the
                // view one at a time.
                view.onCompany(companies);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The like JSON is sent as given; replies go to onJson and HttpException failures to onError.
     */
    public void sendNewLike(JsonObject jsonObject) {
        addSubscription(model.postNewLike(jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJson(jsonObject);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Uses the same request as CompanyPresenter2.addNewCompany, but here HttpException failures go
     * to onCompanyError rather than onCategoriesError.
     */
    public void addNewCompany(JsonObject jsonObject) {
        addSubscription(model.postNewCompany(jsonObject).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onCompanyError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJsonUpdate(jsonObject);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Uses the same category request as the other presenters; here HttpException failures go to
     * onCategoriesError and each Categories value goes to onCategories.
     */
    public void loadCityCategories(int id) {
        addSubscription(
            model.getCityCategories(id).subscribe(new Subscriber<Categories>() {
                @Override
                public void onError(Throwable throwable) {
                    if (throwable instanceof HttpException) {
                        view.onCategoriesError((HttpException) throwable);
                    }
                }

                @Override
                public void onNext(Categories categories) {
                    view.onCategories(categories);
                }

                @Override
                public void onCompleted() {

                }
            }));
    }

}
