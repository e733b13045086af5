/*
 * Loads a client's bonus for a company and posts scanned transactions through the inherited model.
 * Each result or error is pushed to the BonusCouponCallback stored by setView. setView must run
 * before any response arrives, because every subscriber dereferences view.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.view.BonusCouponCallback;

/**
 * Loads a client's bonus and posts scanned transactions. Bonus and coupon results use separate
 * callback pairs so the view can tell them apart.
 */
public class BonusPresenter extends BasePresenter {

    private static final String TAG = BonusPresenter.class.getSimpleName();
    private BonusCouponCallback view;

    /**
     * The client and company ids go to the model unchanged. The bonus response goes to onBonus,
     * and any error of any type goes to onError.
     */
    public void loadUserBonus(String clientId, String companyId){
        addSubscription(model.getUserBonus(clientId, companyId)
                .subscribe(new Subscriber<CompanyBonus.BonusResponse>() {
                    @Override
                    public void onNext(CompanyBonus.BonusResponse bonusJson) {
                        view.onBonus(bonusJson);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.onError(error);

                    }

                    // Nothing happens on completion. The view hears only from onNext and onError.
                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    public void sendQrCode(Transaction t){
        addSubscription(model.postQrCode(t)
                .subscribe(new Subscriber<Coupon.CouponResponse>() {
                    @Override
                    public void onNext(Coupon.CouponResponse couponJson) {
                        view.onCoupon(couponJson);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Unlike the bonus path, only an HttpException reaches onCouponError. Any
                        // other failure stops here without a report.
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

    /**
     * Replaces the callback used by both requests. The subscribers read the field when a reply
     * arrives, so a request already in flight reports to whichever view is set at that moment.
     */
    public void setView(BonusCouponCallback view) {
        this.view = view;
    }
}
