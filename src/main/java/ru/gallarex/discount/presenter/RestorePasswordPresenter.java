package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.JsonOnlyCallback;

/**
 * Asks the server to restore a password for a phone number and hands the reply to a
 * JsonOnlyCallback.
 */
public class RestorePasswordPresenter extends BasePresenter {

    private JsonOnlyCallback view;

    public void restorePassword(String phoneNumber) {
        JsonObject main = new JsonObject();
        JsonObject number = new JsonObject();
        // The body is {"user": {"phone": phoneNumber}}, the same wrapper that registration uses.
        number.addProperty("phone", phoneNumber);
        main.add("user", number);

        Log2.verbose("RETRO", "" + main);
        addSubscription(
                model.postRestorePassInfo(main)
                        .b(new j<JsonObject>() {
                            @Override
                            public void a(JsonObject json) {
                                view.onJson(json);
                            }

                            @Override
                            public void a(Throwable error) {
                                // Only HttpException failures reach the view.
                                if (error instanceof HttpException) {
                                    view.onError((HttpException) error);
                                }
                            }

                            @Override
                            public void a() {

                            }
                        })
        );
    }

    /**
     * Injects, then stores the view. Call it before restorePassword.
     */
    public void setView(JsonOnlyCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
