/*
 * Listener for an offer screen: a parsed OfferObject and bonus response, plus raw JSON from a
 * plain call and from update, create, delete and refresh calls. Failures arrive as HttpException
 * through named methods. onCouponError has no coupon success method here, and onJson has no
 * matching error method.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.offers.OfferObject;

public interface OfferBonusCallback {
    void onOffer(OfferObject result);

    void onJson(JsonObject result);

    void onBonus(CompanyBonus.BonusResponse result);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(HttpException e);

    void onJsonCreate(JsonObject result);

    void onCreateError(HttpException e);

    void onJsonDelete(JsonObject result);

    void onDeleteError(HttpException e);

    void onJsonRefresh(JsonObject result);

    void onRefreshError(HttpException e);

    void onBonusError(HttpException e);

    void onOfferError(HttpException e);

    void onCouponError(HttpException e);
}
