/*
 * Listener for one Ticket, a Tickets collection and a OneDraw result. It has separate
 * HttpException methods for tickets and draws, plus a general onError.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.OneDraw;
import ru.gallarex.discount.model.dto.Ticket;
import ru.gallarex.discount.model.dto.Tickets;

public interface TicketCallback {
    void onTicket(Ticket ticket);

    void onTickets(Tickets tickets);

    void onOneDraw(OneDraw result);

    void onError(HttpException e);

    void onTicketError(HttpException e);

    void onDrawError(HttpException e);
}
