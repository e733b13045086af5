/*
 * Listener for one parsed discount list, or a Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Discount;

public interface DiscountsCallback {
    void onDiscounts(Discount.DiscountsListResponse result);

    void onError(HttpException e);

}
