/*
 * Requests a new PIN or the current PIN from the inherited model, each as a raw JsonObject reply.
 * The two requests report through separate JsonUpdateCallback pairs: onJson/onError for a new PIN
 * and onJsonUpdate/onUpdateError for the current one. Only HttpException failures are forwarded.
 * setView must run before either request returns.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.view.JsonUpdateCallback;

public class PinPresenter extends BasePresenter{

    private static final String TAG = PinPresenter.class.getSimpleName();
    private JsonUpdateCallback view;

    /**
     * The reply is passed on exactly as received, with no parsing here.
     */
    public void loadNewPin(){
        addSubscription(model.getNewPin()
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {
                        view.onJson(json);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Non-HTTP errors are not reported to the view.
                        if (error instanceof HttpException) {
                            view.onError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    public void setView(JsonUpdateCallback view) {
        this.view = view;
    }

    /**
     * Mirrors loadNewPin but routes to the update pair, so the view can tell the current PIN apart
     * from a newly issued one.
     */
    public void loadCurrentPin(){
        addSubscription(model.getCurrPin()
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {
                        view.onJsonUpdate(json);
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (error instanceof HttpException) {
                            view.onUpdateError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
