/*
 * Posts the user's location for a coin award and records manager transactions. Results and HTTP
 * errors go to the attached ActionCallback through two separate pairs of methods. The location
 * request is also kept in its own field, so cancelLocationPost can stop that request alone without
 * touching a transaction. attachView must come first, since every callback reads the view field.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.Subscription;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.view.ActionCallback;

public class PCoinsPresenter extends BasePresenter {
    private static final String tag = PCoinsPresenter.class.getSimpleName();

    private ActionCallback view;
    /**
     * Holds only the latest location request; a second postUserLocation replaces it, and
     * cancelLocationPost then stops only the newer one.
     */
    private Subscription pcoinsSubscription;

    public void cancelLocationPost() {
        if (pcoinsSubscription != null) {
            // Has no effect once the request has finished, as unsubscribing a finished
            // subscription does nothing.
            pcoinsSubscription.unsubscribe();
        }
    }

    public void postUserLocation(JsonObject location) {
        pcoinsSubscription = model.postUserLocationForPCoins(location)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            view.onError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        view.onJson(jsonObject);
                    }
                });
        // Also tracked in the container, so onStop cancels it as well as cancelLocationPost.
        addSubscription(pcoinsSubscription);
    }

    public void postTransaction(Transaction transaction) {
        addSubscription(model.postTransactionByManager(transaction)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            // Transaction results use the Second variants, so the view can tell
                            // them apart from location results.
                            view.onSecondError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        view.onJsonSecond(jsonObject);
                    }
                }));
    }


    public void attachView(ActionCallback view) {
        this.view = view;
    }
}
