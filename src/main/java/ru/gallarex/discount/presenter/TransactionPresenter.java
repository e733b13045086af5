/*
 * Posts a transaction either as a PIN code or as a QR code and reports each reply to a
 * CouponCallback with the transaction's id, so the view can match answers to requests. The PIN
 * path yields raw JSON through onJsonResult/onError, and the QR path yields a coupon through
 * onCouponResult/onCouponError. Only HttpException failures are forwarded. setView, which also
 * runs the component's inject, must come before either call.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.view.CouponCallback;

public class TransactionPresenter extends BasePresenter {

    private static final String TAG = TransactionPresenter.class.getSimpleName();
    private CouponCallback view;

    public void sendPinCode(Transaction t){
        addSubscription(model.postPinCode(t)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {
                        // t is captured by the subscriber, and t.getId() is read when the reply
                        // arrives, not when the request is sent.
                        view.onJsonResult(json, t.getId());
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (error instanceof HttpException) {
                            view.onError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    /**
     * Stores the callback before injecting. Either send method needs it set before its reply
     * arrives.
     */
    public void setView(CouponCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * Uses the same model call as BonusPresenter.sendQrCode, but the result carries the
     * transaction id to onCouponResult.
     */
    public void sendQrCode(Transaction t){
        addSubscription(model.postQrCode(t)
                .subscribe(new Subscriber<Coupon.CouponResponse>() {
                    @Override
                    public void onNext(Coupon.CouponResponse couponJson) {
                        view.onCouponResult(couponJson, t.getId());
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (error instanceof HttpException) {
                            view.onCouponError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }
}
