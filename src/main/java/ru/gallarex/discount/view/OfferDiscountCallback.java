/*
 * Listener for one discount, a discount list and an offer. Failures arrive as HttpException
 * through methods named for the discount and the offer, plus a general onError.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.offers.OfferObject;

public interface OfferDiscountCallback {
    void onDiscount(Discount.DiscountResponse result);

    void onDiscounts(Discount.DiscountsListResponse result);

    void onOffer(OfferObject result);

    void onError(HttpException e);

    void onDiscountError(HttpException e);

    void onOfferError(HttpException e);

}
