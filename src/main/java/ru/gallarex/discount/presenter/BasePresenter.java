/*
 * Base for the screen presenters: holds the shared model and one subscription container, and drops
 * every tracked request when the screen stops.
 */
package ru.gallarex.discount.presenter;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.Model;

public abstract class BasePresenter {
    @Inject protected CompositeSubscription subscriptions;
    @Inject protected Model model;

    public BasePresenter() {
        DsPlusApp.getComponent().inject(this);
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void onStop() {
        // clear() unsubscribes and removes the tracked subscriptions but leaves the container
        // open, so later addSubscription calls still work.
        subscriptions.clear();
    }

    public void detachView() {
        onStop();
    }
}
