/*
 * Loads a single discount, a company's discount list and a special offer. Each result goes to its
 * own OfferDiscountCallback method, and each HTTP failure to its own error method. attachView sets
 * the view and re-runs injection, and it must come before any load, since every callback reads the
 * view field. Errors that are not HTTP errors reach no view method. All three requests go into the
 * base container, so onStop cancels those still pending.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.view.OfferDiscountCallback;

public class DiscountPresenter2 extends BasePresenter {
    private static final String tag = DiscountPresenter2.class.getSimpleName();

    private OfferDiscountCallback view;

    public void loadDiscount(int discountId) {
        addSubscription(model.getDiscount(discountId)
                .subscribe(new Subscriber<Discount.DiscountResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            view.onError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(Discount.DiscountResponse discountResponse) {
                        view.onDiscount(discountResponse);
                    }
                }));
    }

    public void loadDiscounts(int companyId, int cityId, int count) {
        // Unlike CategoryPresenter, this passes the companyId argument on to the model.
        addSubscription(model.getAllDiscounts(companyId, cityId, count)
                .subscribe(new Subscriber<Discount.DiscountsListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            // List failures go to onDiscountError rather than onError, so the view
                            // can tell which request failed.
                            view.onDiscountError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(Discount.DiscountsListResponse discountResponse) {
                        view.onDiscounts(discountResponse);
                    }
                }));
    }

    public void attachView(OfferDiscountCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    public void loadSpecialOffer(int id) {
        addSubscription(model.getSpecialOffer(id)
                .subscribe(new Subscriber<OfferObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            // Offer failures use onOfferError, separate from the discount error
                            // callbacks.
                            view.onOfferError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(OfferObject discountResponse) {
                        view.onOffer(discountResponse);
                    }
                }));

    }
}
