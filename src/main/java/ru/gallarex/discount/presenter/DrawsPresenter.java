/*
 * Loads the draws for an id and hands them to the attached DrawsCallback. attachView sets the view
 * and re-runs injection, and it must come before loadDraws, since both callbacks read the view
 * field.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.Draws;
import ru.gallarex.discount.view.DrawsCallback;

public class DrawsPresenter extends BasePresenter {
    private static final String tag = DrawsPresenter.class.getSimpleName();

    private DrawsCallback view;

    public void loadDraws(int id) {
        addSubscription(model.getDraws(id)
                .subscribe(new Subscriber<Draws>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only HTTP failures reach the view; any other error ends the request
                        // without a callback.
                        if (e instanceof HttpException) {
                            view.onError((HttpException) e);
                        }
                    }

                    @Override
                    public void onNext(Draws draws) {
                        view.onDraws(draws);
                    }
                }));
    }

    public void attachView(DrawsCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }
}
