package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;

public class PushTokenPresenter extends BasePresenter {
    private static final String tag = PushTokenPresenter.class.getSimpleName();

    /**
     * Injects on each call. onStop runs from both the no-argument handler and the failure handler,
     * and a successful response is only logged.
     */
    public void registerPushToken(JsonObject pushTokenSting) {
        DsPlusApp.getComponent().inject(this);

        addSubscription(model.postPushToken(pushTokenSting)
                .b(new j<JsonObject>() {
                    @Override
                    public void a() {
                        onStop();
                    }

                    @Override
                    public void a(Throwable t) {
                        com.google.a.a.a.a.a.a_2.a(t);
                        onStop();
                    }

                    @Override
                    public void a(JsonObject json) {
                        Log2.verbose(tag, json + "");
                    }
                }));
    }
}
