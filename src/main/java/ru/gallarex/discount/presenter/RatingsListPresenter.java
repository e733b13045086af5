/*
 * Its single load forwards every error, of any type, to the view. setView must run before the
 * ratings arrive, because both callbacks dereference view.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.view.RatingsCallback;

/**
 * Loads the ratings list for a company and forwards it to a RatingsCallback.
 */
public class RatingsListPresenter extends BasePresenter {

    private RatingsCallback view;

    public void loadRatings(int companyId){
        addSubscription(model.getRatings(companyId).subscribe(new Subscriber<Rating.RatingsListResponse>() {
                    @Override
                    public void onNext(Rating.RatingsListResponse ratings) {
                        view.onRatings(ratings);
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.onError(error);
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );

    }

    /**
     * Runs the component's inject before storing the callback. Call this before loadRatings.
     */
    public void setView(RatingsCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
