/*
 * Delivers parsed Tickets, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Tickets;

public interface TicketsCallback {
    void onTickets(Tickets tickets);

    void onError(HttpException e);
}
