/*
 * Loads one mobile user's details, keyed by a String id, and passes them to a ProfileView. setView
 * runs the component's inject before storing the view. It must be called before loadUserInfo,
 * because the callbacks read view.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.view.ProfileView;

public class ProfilePresenter2 extends BasePresenter {

    private ProfileView view;

    public void setView(ProfileView view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }

    /**
     * Takes the user id as a String. Every failure goes to printStackTrace, but only an HttpException
     * reaches view.onError.
     */
    public void loadUserInfo(String id) {
        addSubscription(model.getUserInfo(id)
                .subscribe(new Subscriber<MobileUser>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (throwable instanceof HttpException) {
                            view.onError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(MobileUser mobileUser) {
                        // Called for each MobileUser the model emits; onCompleted is empty, so
                        // nothing reaches the view when the stream ends.
                        view.onUser(mobileUser);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
