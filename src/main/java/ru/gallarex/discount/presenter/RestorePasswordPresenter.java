/*
 * Asks the server to restore a password by posting {"user": {"phone": number}} through the
 * inherited model. The JSON reply goes to a JsonOnlyCallback. Only HttpException failures reach
 * onError, and other errors are dropped.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.JsonOnlyCallback;

public class RestorePasswordPresenter extends BasePresenter {

    private JsonOnlyCallback view;

    /**
     * The number is sent as given, with no formatting or validation here.
     */
    public void restorePassword(String phoneNumber) {
        JsonObject main = new JsonObject();
        JsonObject number = new JsonObject();
        number.addProperty("phone", phoneNumber);
        main.add("user", number);

        Log2.verbose("RETRO", "" + main);
        addSubscription(
                model.postRestorePassInfo(main)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject json) {
                                view.onJson(json);
                            }

                            @Override
                            public void onError(Throwable error) {
                                if (error instanceof HttpException) {
                                    view.onError((HttpException) error);
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * Injects first, then stores the callback. Call it before restorePassword, since the reply
     * handler dereferences view.
     */
    public void setView(JsonOnlyCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
