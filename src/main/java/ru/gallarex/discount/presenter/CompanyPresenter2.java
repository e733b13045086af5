package ru.gallarex.discount.presenter;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import g.j;
import g.k;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.bonuses.BonusObj;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.utils.paging.RecyclerPaging;
import ru.gallarex.discount.view.BonusCallback;

/**
 * Presenter for bonus history, coin sending, registration checks, company submission and city
 * categories. Every callback calls view without a null check, so setView must run before any
 * request method.
 */
public class CompanyPresenter2 extends BasePresenter {

    private static final String TAG = CompanyPresenter2.class.getSimpleName();

    private BonusCallback view;

    /**
     * Holds only the latest bonus-history subscription. A second loadBonusHistory call overwrites
     * it, and cancelRequest can no longer reach the earlier one.
     */
    private k subscription;

    /**
     * The limit set on the builder equals the page size passed to getBonusHistory. RecyclerPaging
     * supplies the offset. Each BonusObj goes to view.onBonus.
     */
    public void loadBonusHistory(RecyclerView recyclerView) {
        // bonus history is requested page by page, 20 entries at a time
        subscription = RecyclerPaging.builder(recyclerView, offset -> model.getBonusHistory(offset, 20))
                .setLimit(20)
                .build()
                .getPagingObservable()
                .a(g.a.b.a_2.a())
                .b(new j<BonusObj>() {

                    @Override
                    public void a(Throwable throwable) {
                        // Every failure goes to a_2.a first. Only an HttpException is then
                        // forwarded to view.onBonusError.
                        com.google.a.a.a.a.a.a_2.a(throwable);

                        if (throwable instanceof HttpException) {
                            view.onBonusError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void a(BonusObj bonus) {
                        view.onBonus(bonus);
                    }

                    @Override
                    public void a() {
                    }

                });

        // It is also kept in the field so cancelRequest can end this request on its own.
        addSubscription(subscription);
    }

    /**
     * Does nothing when no request is stored or subscription.b() returns true. The field is
     * cleared only after o_() runs.
     */
    public void cancelRequest() {
        if (subscription != null && !subscription.b()) {
            subscription.o_();
            subscription = null;
        }
    }

    public void setView(BonusCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    public void sendCoins(JsonObject jsonObject) {
        addSubscription(model.sendCoins(jsonObject)
                .b(new j<JsonObject>() {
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
     * Sends {"check": checkString}, so "abc" becomes {"check":"abc"}. The reply's "result" string
     * goes to view.onString.
     */
    public void checkRegistration(String checkString) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("check", checkString);
        addSubscription(model.postRegCheck(jsonObject)
                .b(new j<JsonObject>() {
                    @Override
                    public void a(Throwable throwable) {
                        // Any Throwable here, not only HttpException, shows a fixed retry-later
                        // message.
                        com.google.a.a.a.a.a.a_2.a(throwable);
                        view.onString("Произошла ошибка. Попробуйте позже");
                    }

                    @Override
                    public void a(JsonObject jsonObject) {
                        // Expects a "result" member that can be read as a string.
                        String string = jsonObject.get("result").getAsString();
                        view.onString(string);
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

    /**
     * HTTP failures of this request are reported through view.onCategoriesError.
     */
    public void addNewCompany(JsonObject jsonObject) {
        addSubscription(model.postNewCompany(jsonObject)
                .b(new j<JsonObject>() {
                    @Override
                    public void a(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onCategoriesError((HttpException) throwable);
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

    public void loadCityCategories(int id) {
        addSubscription(model.getCityCategories(id).b(new j<Categories>() {
            @Override
            public void a(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onUpdateError((HttpException) throwable);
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
