/*
 * Delivers parsed Offers, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.offers.Offers;

public interface OffersCallback {
    void onOffers(Offers result);

    void onError(HttpException e);
}
