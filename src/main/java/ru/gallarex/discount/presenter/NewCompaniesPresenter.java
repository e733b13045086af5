package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.CategoriesCompanyCallback;

/**
 * Loads new companies and city categories, and sends likes and new companies. Each request has its
 * own HTTP-failure callback: onUpdateError, onError, onCompanyError and onCategoriesError.
 */
public class NewCompaniesPresenter extends BasePresenter {

    private static final String TAG = NewCompaniesPresenter.class.getSimpleName();

    private CategoriesCompanyCallback view;

    public void setView(CategoriesCompanyCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * The page number is passed through unchanged. Each CompanyObject goes to onCompany.
     */
    public void loadNewCompanies(int page) {
        addSubscription(model.getNewCompanies(page).b(new j<CompanyObject>() {
            @Override
            public void a(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onUpdateError((HttpException) throwable);
                }
            }

            @Override
            public void a(CompanyObject companies) {
                view.onCompany(companies);
            }

            @Override
            public void a() {

            }
        }));
    }

    /**
     * The caller builds the like body. Replies go to onJson.
     */
    public void sendNewLike(JsonObject jsonObject) {
        addSubscription(model.postNewLike(jsonObject).b(new j<JsonObject>() {
            @Override
            public void a(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onError((HttpException) throwable);
                }
            }

            @Override
            public void a(JsonObject jsonObject) {
                view.onJson(jsonObject);
            }

            @Override
            public void a() {

            }
        }));
    }

    /**
     * Same model call as CompanyPresenter2.addNewCompany, but here HTTP failures go to
     * onCompanyError.
     */
    public void addNewCompany(JsonObject jsonObject) {
        addSubscription(model.postNewCompany(jsonObject).b(new j<JsonObject>() {
            @Override
            public void a(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onCompanyError((HttpException) throwable);
                }
            }

            @Override
            public void a(JsonObject jsonObject) {
                view.onJsonUpdate(jsonObject);
            }

            @Override
            public void a() {

            }
        }));
    }

    /**
     * HTTP failures go to onCategoriesError, and non-HTTP failures are dropped.
     */
    public void loadCityCategories(int id) {
        addSubscription(
            model.getCityCategories(id).b(new j<Categories>() {
                @Override
                public void a(Throwable throwable) {
                    if (throwable instanceof HttpException) {
                        view.onCategoriesError((HttpException) throwable);
                    }
                }

                @Override
                public void a(Categories categories) {
                    view.onCategories(categories);
                }

                @Override
                public void a() {

                }
            }));
    }

}
