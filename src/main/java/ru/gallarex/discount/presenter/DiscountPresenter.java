/*
 * Loads the discount list for a city and passes it to a DiscountsCallback. Only HttpException
 * failures reach the view, and other errors are dropped.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.view.DiscountsCallback;

public class DiscountPresenter extends BasePresenter {

    private static final String TAG = DiscountPresenter.class.getSimpleName();
    private DiscountsCallback view;

    public void loadDiscountsByCity(int cityId){
        addSubscription(model.getDiscountByCity(cityId).subscribe(new Subscriber<Discount.DiscountsListResponse>() {
            @Override
            public void onNext(Discount.DiscountsListResponse discounts) {
                view.onDiscounts(discounts);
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
        }));
    }

    /**
     * Stores the callback, then runs the app component's inject on this presenter. Call it before
     * loadDiscountsByCity, since the subscriber dereferences view.
     */
    public void setView(DiscountsCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

}
