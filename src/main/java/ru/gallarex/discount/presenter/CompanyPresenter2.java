/*
 * Drives the bonus-history, coin, registration-check, company and category requests for one
 * BonusCallback. Each public call starts one model request, hands its subscription to
 * addSubscription and routes values and failures to view methods. The paged bonus history is the
 * only stream whose subscription is also kept in a field, so cancelRequest can stop it, and the
 * only one moved to the Android main thread before delivery. setView stores the view and runs the
 * component's inject, and must come first because every callback reads view.
 */
package ru.gallarex.discount.presenter;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.Subscription;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.bonuses.BonusObj;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.utils.paging.RecyclerPaging;
import ru.gallarex.discount.view.BonusCallback;

public class CompanyPresenter2 extends BasePresenter {

    private static final String TAG = CompanyPresenter2.class.getSimpleName();

    private BonusCallback view;

    /**
     * Holds only the latest bonus-history paging subscription; calling loadBonusHistory again
     * overwrites it, so cancelRequest then stops only the newer stream.
     */
    private Subscription subscription;

    /**
     * RecyclerPaging supplies an item offset, and the lambda turns it into a 1-based page of 20:
     * offset 0 gives page 1, offset 20 gives page 2, and offset 25, by integer division, also
     * gives page 2. setLimit(20) and the divisor must change together to keep that mapping
     * aligned. observeOn delivers onNext and onError on the Android main thread.
     */
    public void loadBonusHistory(RecyclerView recyclerView) {
        // bonus history is requested page by page, 20 entries at a time
        subscription = RecyclerPaging.builder(recyclerView, offset -> model.getBonusHistory(offset / 20 + 1, 20))
                .setLimit(20)
                .build()
                .getPagingObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BonusObj>() {

                    @Override
                    public void onError(Throwable throwable) {
                        // Every failure goes to printStackTrace first. Only an HttpException is then
                        // forwarded to view.onBonusError.
                        throwable.printStackTrace();

                        if (throwable instanceof HttpException) {
                            view.onBonusError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(BonusObj bonus) {
                        view.onBonus(bonus);
                    }

                    @Override
                    public void onCompleted() {
                    }

                });

        // The same subscription is stored in the field for cancelRequest and also given to
        // addSubscription.
        addSubscription(subscription);
    }

    /**
     * Does nothing when no request is stored or subscription.isUnsubscribed() returns true. The field is
     * cleared only after unsubscribe() runs.
     */
    public void cancelRequest() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void setView(BonusCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * The JSON body is passed to the model as given. An HttpException goes to view.onError; any
     * other failure becomes the fixed message through onString, so every failure reaches the view.
     * The reply goes to onJson.
     */
    public void sendCoins(JsonObject jsonObject) {
        addSubscription(model.sendCoins(jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (throwable instanceof HttpException) {
                            view.onError((HttpException) throwable);
                        } else {
                            view.onString("Произошла ошибка. Попробуйте позже");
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
     * Wraps checkString as {"check": checkString}, so "abc" becomes {"check":"abc"}. The reply's
     * "result" member is read as a string and shown through onString. Any failure shows the fixed
     * message through the same method.
     */
    public void checkRegistration(String checkString) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("check", checkString);
        addSubscription(model.postRegCheck(jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        view.onString("Произошла ошибка. Попробуйте позже");
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        String string = jsonObject.get("result").getAsString();
                        view.onString(string);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Only an HttpException reaches the view, through onCategoriesError; other failures are not
     * passed on. The reply goes to onJsonUpdate.
     */
    public void addNewCompany(JsonObject jsonObject) {
        addSubscription(model.postNewCompany(jsonObject)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onCategoriesError((HttpException) throwable);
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
     * HttpException failures go to onUpdateError and each Categories value to onCategories; other
     * failures are not passed on.
     */
    public void loadCityCategories(int id) {
        addSubscription(model.getCityCategories(id).subscribe(new Subscriber<Categories>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onUpdateError((HttpException) throwable);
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
