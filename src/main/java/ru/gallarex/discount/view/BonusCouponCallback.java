package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Coupon;

/**
 * Listener delivering a parsed bonus response and a coupon response. onError accepts any
 * Throwable, while onCouponError takes only an HttpException.
 */
public interface BonusCouponCallback {

    void onBonus(CompanyBonus.BonusResponse result);

    void onError(Throwable e);

    void onCoupon(Coupon.CouponResponse result);

    void onCouponError(HttpException e);
}
