/*
 * Listener for a JSON result and a parsed coupon response, each delivered with an int status
 * beside it. Each result also has its own HttpException failure method.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Coupon;

public interface CouponCallback {
    void onJsonResult(JsonObject result, int status);

    void onError(HttpException e);

    void onCouponResult(Coupon.CouponResponse result, int status);

    void onCouponError(HttpException e);

}
