/*
 * Signs a user in with phone and password, and reports the JSON reply or the failure to the
 * attached ApiCallback. attachView re-runs injection and sets the view, and it must come before
 * signIn, since both callbacks read the view field.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import java.util.Arrays;

import rx.Observer;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.ApiCallback;

public class SignInPresenter extends BasePresenter {
    private static final String tag = SignInPresenter.class.getSimpleName();

    private ApiCallback view;

    /**
     * Sends {"user": {"phone": ..., "password": ...}}. The view hears about failures and non-null
     * responses.
     */
    public void signIn(String phone, String password) {
        JsonObject params = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        params.add("user", user);

        addSubscription(model.postSingInData(params)
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The try also covers view.onError, so an exception thrown by the view
                        // while handling the failure is caught and logged here.
                        try {
                            Log2.verbose(tag, Arrays.toString(e.getStackTrace()));
                            view.onError(e);
                        } catch (Exception s) {
                            Log2.verbose(tag, Arrays.toString(s.getStackTrace()));
                        }
                    }

                    @Override
                    public void onNext(JsonObject object) {
                        if (object != null) {
                            view.onSuccess(object);
                        }
                    }
                }));
    }

    public void attachView(ApiCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
