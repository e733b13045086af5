/*
 * Posts a social-login source and token through the inherited model. The JSON reply goes to
 * ProfileCallback.onSuccess, and any error of any type goes to onError. setView, which also runs
 * the component's inject, must be called before sendSocialAuth.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.view.ProfileCallback;

public class SocialAuthPresenter extends BasePresenter {

    private static final String TAG = SocialAuthPresenter.class.getSimpleName();
    private ProfileCallback view;

    /**
     * The body is {"source": source, "token": authToken}. Only the source is logged, not the
     * token.
     */
    public void sendSocialAuth(String source, String authToken) {
        // create json object with our credentials
        Log2.verbose(TAG, "SOURCE: " + source);
        JsonObject json = new JsonObject();
        json.addProperty("source", source);
        json.addProperty("token", authToken);

        addSubscription(
                model.postSocialAuthData(json)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject requestUpdate) {
                                view.onSuccess(requestUpdate);
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.onError(error);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * Stores the callback before injecting. Both must happen before a reply arrives.
     */
    public void setView(ProfileCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }
}
