package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.JsonPairCallback;

/**
 * Drives two registration steps: sending the account data, then confirming the SMS code. Each step
 * reports to its own JsonPairCallback pair.
 */
public class RegistrationPresenter extends BasePresenter {

    private static final String TAG = RegistrationPresenter.class.getSimpleName();
    private JsonPairCallback view;

    /**
     * Must run before either request, because the replies use view without a null check. It also
     * injects the presenter.
     */
    public void setView(JsonPairCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }
   
    /**
     * make request for confirming the registration code sent to the mobile number
     */
    public void confirmRegistrationCode(String phone, String smsCode) {
        // create json object with our credentials

        JsonObject main = new JsonObject();
        JsonObject mobile = new JsonObject();

        // The body sent is {"user": {"phone": phone, "password": smsCode}}.
        mobile.addProperty("phone", phone);
        mobile.addProperty("password", smsCode);
        main.add("user", mobile);

        // make request
        Log2.verbose(TAG, phone);
        Log2.verbose(TAG, "onRegCodeBtnClick");
       
        addSubscription(
                model.postRegistrationCode(main)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(JsonObject updated) {
                                view.onJsonUpdate(updated);
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.onUpdateError(error);
                            }

                        })
        );
    }

    /**
     * make user registration request
     */
    public void registerUser(String phone, String pass, String confirmPass, String promo) {
        // create json object with our credentials

        JsonObject main = new JsonObject();
        JsonObject mobile = new JsonObject();
        mobile.addProperty("phone", phone);
        mobile.addProperty("password", pass);
        // Both the password and its confirmation are sent. No comparison between them is made
        // here.
        mobile.addProperty("confirm_password", confirmPass);
        main.add("user", mobile);
        // promo sits at the top level beside "user", e.g. {"user": {...}, "promo": "ABC"}.
        main.addProperty("promo", promo);
       
        Log2.verbose(TAG, "onRegistrationBtnClick");
        addSubscription(
                model.postUserRegistrationData(main)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(JsonObject json) {
                                view.onJson(json);
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.onError(error);
                            }

                        })
        );
    }
}
