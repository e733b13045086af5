/*
 * Sends three draw requests through the inherited model: one draw by id, a user's tickets in a
 * draw, and posting a ticket. Each maps its result and any HttpException onto its own
 * TicketCallback pair: onOneDraw/onError, onTickets/onTicketError and onTicket/onDrawError. Errors
 * of other types are not passed on. setView stores the callback and runs the component's inject,
 * and it must come before any request.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.OneDraw;
import ru.gallarex.discount.model.dto.Ticket;
import ru.gallarex.discount.model.dto.Tickets;
import ru.gallarex.discount.view.TicketCallback;

public class DrawPresenter extends BasePresenter {

    private static final String TAG = DrawPresenter.class.getSimpleName();
    private TicketCallback view;

    public void loadDraw(int id){
        addSubscription(model.getDraw(id).subscribe(new Subscriber<OneDraw>() {
            @Override
            public void onNext(OneDraw draws) {
                view.onOneDraw(draws);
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
        }));
    }

    /**
     * userId and drawId are strings here, while loadDraw takes an int id.
     */
    public void loadUserTickets(String userId, String drawId) {
        addSubscription(model.getUserTicketsInDraw(userId, drawId).subscribe(new Subscriber<Tickets>() {
            @Override
            public void onNext(Tickets tickets) {
                view.onTickets(tickets);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    view.onTicketError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The inner onNext parameter shadows this one. The Ticket the server returns, not the one
     * sent, is what reaches onTicket.
     */
    public void sendTicket(Ticket ticket) {
        addSubscription(model.postTickets(ticket).subscribe(new Subscriber<Ticket>() {
            @Override
            public void onNext(Ticket ticket) {
                view.onTicket(ticket);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    // A failed post reports through onDrawError, not onTicketError, which belongs
                    // to the tickets load.
                    view.onDrawError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Must be called before any load method, because every subscriber dereferences view when a
     * reply arrives.
     */
    public void setView(TicketCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

}
