/*
 * Sends a push token to the server and logs the reply. It holds no view, and both completion and
 * failure call onStop, which clears every subscription this presenter tracks.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;

public class PushTokenPresenter extends BasePresenter {
    private static final String tag = PushTokenPresenter.class.getSimpleName();

    public void registerPushToken(JsonObject pushTokenSting) {
        // Injection is repeated before model is read.
        DsPlusApp.getComponent().inject(this);

        addSubscription(model.postPushToken(pushTokenSting)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        onStop();
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        onStop();
                    }

                    @Override
                    public void onNext(JsonObject json) {
                        // Only the reply is logged; no caller is told the outcome.
                        Log2.verbose(tag, json + "");
                    }
                }));
    }
}
