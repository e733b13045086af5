package ru.gallarex.discount.presenter;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.view.RatingsCallback;

/**
 * Loads the ratings list for a city and forwards it to a RatingsCallback.
 */
public class RatingsListPresenter extends BasePresenter {

    private RatingsCallback view;

    public void loadRatings(int cityId){
        addSubscription(model.getRatings(cityId).b(new j<Rating.RatingsListResponse>() {
                    @Override
                    public void a(Rating.RatingsListResponse ratings) {
                        view.onRatings(ratings);
                    }

                    @Override
                    public void a(Throwable error) {
                        // Other Throwables are not reported.
                        if (error instanceof HttpException) {
                            view.onError((HttpException) error);
                        }
                    }

                    @Override
                    public void a() {

                    }
                })
        );

    }

    /**
     * Injects before storing the view. Call it before loadRatings so that replies have a view.
     */
    public void setView(RatingsCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
