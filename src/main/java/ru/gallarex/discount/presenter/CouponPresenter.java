package ru.gallarex.discount.presenter;

import android.content.Context;

import g.j;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AppUtils;
import ru.gallarex.discount.utils.BiCallback;
import ru.gallarex.discount.utils.Callback;

public class CouponPresenter extends BasePresenter {
    private static final String tag = CouponPresenter.class.getSimpleName();

    /**
     * Only injects. This presenter holds no view; results go to the callbacks passed to each load.
     */
    public void attachView() {
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * onDone receives 0 after both success and failure, so the caller can end its loading state
     * either way. callback runs only on success, with the company and the coupon built from the
     * same response.
     */
    public void loadCompany(Context context, int id,
                            BiCallback<Company, Coupon> callback,
                            Callback<Integer> onDone) {
        addSubscription(model.getCompany(id)
                .b(new j<CompanyObject>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(Throwable e) {
                        com.google.a.a.a.a.a.a_2.a(e);
                        onDone.accept(0);
                    }

                    @Override
                    public void a(CompanyObject co) {
                        String macAddress = AppUtils.getMacAddress2(context);
                        final Company company = co.getCompany();
                        System.out.println(company + " / " + macAddress + " " + id);
                        Coupon.CouponResponse coc = new Coupon.CouponResponse(co);
                        callback.accept(company, coc.coupon);
                        onDone.accept(0);
                    }
                }));
    }

    /**
     * Same contract as loadCompany: callback on success with the discount and its coupon, and
     * onDone with 0 in both cases.
     */
    public void loadDiscount(Context context, int id,
                             BiCallback<Discount, Coupon> callback,
                             Callback<Integer> onDone) {
        addSubscription(model.getDiscount(id)
                .b(new j<Discount.DiscountResponse>() {
                    @Override
                    public void a() {

                    }

                    @Override
                    public void a(Throwable e) {
                        com.google.a.a.a.a.a.a_2.a(e);
                        onDone.accept(0);
                    }

                    @Override
                    public void a(Discount.DiscountResponse discountObject) {
                        AppUtils.getMacAddress2(context);
                        final Discount discount = discountObject.discount;
                        Coupon.CouponResponse coupon = new Coupon.CouponResponse(discountObject);
                        callback.accept(discount, coupon.coupon);
                        onDone.accept(0);
                    }
                }));
    }
}
