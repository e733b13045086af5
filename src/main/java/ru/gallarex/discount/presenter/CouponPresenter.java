/*
 * Fetches a company or a discount by id, wraps it in a coupon, and hands both to the caller's
 * BiCallback, then signals completion through onDone. It holds no view: results go to callbacks
 * passed with each call, and attachView only re-runs injection. onDone gets 0 on both success and
 * failure, so callers learn that the request finished but not whether it worked. On failure the
 * BiCallback is not called.
 */
package ru.gallarex.discount.presenter;

import android.content.Context;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BiCallback;
import ru.gallarex.discount.utils.Callback2;

public class CouponPresenter extends BasePresenter {
    private static final String tag = CouponPresenter.class.getSimpleName();

    public void attachView() {
        DsPlusApp.getComponent().inject(this);
    }

    public void loadCompany(Context context, int id,
                            BiCallback<Company, Coupon> callback,
                            Callback2<Integer> onDone) {
        addSubscription(model.getCompany(id)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onDone.accept(0);
                    }

                    @Override
                    public void onNext(CompanyObject co) {
                        String macAddress = AndroidUtils.getMacAddress2(context);
                        final Company company = co.getCompany();
                        System.out.println(company + " / " + macAddress + " " + id);
                        // The coupon is built from the whole response object, not only from the
                        // company.
                        Coupon.CouponResponse coc = new Coupon.CouponResponse(co);
                        // callback runs before onDone, so by the time onDone fires the result has
                        // been delivered.
                        callback.accept(company, coc.coupon);
                        onDone.accept(0);
                    }
                }));
    }

    public void loadDiscount(Context context, int id,
                             BiCallback<Discount, Coupon> callback,
                             Callback2<Integer> onDone) {
        addSubscription(model.getDiscount(id)
                .subscribe(new Subscriber<Discount.DiscountResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onDone.accept(0);
                    }

                    @Override
                    public void onNext(Discount.DiscountResponse discountObject) {
                        AndroidUtils.getMacAddress2(context);
                        final Discount discount = discountObject.discount;
                        // Same order as loadCompany: the result is delivered first, then
                        // onDone(0).
                        Coupon.CouponResponse coupon = new Coupon.CouponResponse(discountObject);
                        callback.accept(discount, coupon.coupon);
                        onDone.accept(0);
                    }
                }));
    }
}
