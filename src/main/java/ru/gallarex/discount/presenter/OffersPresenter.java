/*
 * Loads special offers from the inherited model and hands them to an OffersCallback. An
 * HttpException goes to onError, and any other failure is dropped.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.offers.Offers;
import ru.gallarex.discount.view.OffersCallback;

public class OffersPresenter extends BasePresenter {

    private static final String TAG = OffersPresenter.class.getSimpleName();
    private OffersCallback view;

    public void loadSpecialOffers(){
        addSubscription(model.getSpecialOffers().subscribe(new Subscriber<Offers>() {

                    @Override
                    public void onNext(Offers offers) {
                        view.onOffers(offers);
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
     * Sets the callback, then runs the component's inject. Call it before loadSpecialOffers, since
     * the subscriber dereferences view.
     */
    public void setView(OffersCallback view){
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }
}
