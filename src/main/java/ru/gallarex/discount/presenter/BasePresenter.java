package ru.gallarex.discount.presenter;

import javax.inject.Inject;

import g.i.b_2;
import g.k;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.Model;

public abstract class BasePresenter {
    @Inject protected b_2 subscriptions;
    @Inject protected Model model;

    /**
     * Injection runs here, so model and subscriptions are set before any subclass method runs.
     */
    public BasePresenter() {
        DsPlusApp.getComponent().inject(this);
    }

    protected void addSubscription(k subscription) {
        subscriptions.a(subscription);
    }

    public void onStop() {
        subscriptions.c();
    }
}
