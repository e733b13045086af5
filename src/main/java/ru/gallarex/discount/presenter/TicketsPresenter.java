/*
 * Loads a user's tickets in one draw and hands them to the attached TicketsCallback. attachView
 * re-runs injection and sets the view, and it must come before loadTickets.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Tickets;
import ru.gallarex.discount.view.TicketsCallback;

public class TicketsPresenter extends BasePresenter {
    private static final String tag = TicketsPresenter.class.getSimpleName();
    private TicketsCallback view;

    public void loadTickets(String userId, String drawId) {
        addSubscription(model.getUserTicketsInDraw(userId, drawId).subscribe(new Subscriber<Tickets>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only HTTP failures reach the view; other errors end without a callback.
                if (e instanceof HttpException) {
                    view.onError((HttpException) e);
                }
            }

            @Override
            public void onNext(Tickets tickets) {
                view.onTickets(tickets);
            }
        }));
    }

    public void attachView(TicketsCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
