/*
 * Loads one mobile user's details by numeric id and passes them to a MobileUserView;
 * ProfilePresenter2 does the same with a String id and a ProfileView. setView stores the view and
 * then runs the component's inject. It must come first, because the callbacks read view.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.view.MobileUserView;

public class UserInfoPresenter extends BasePresenter {

    private static final String TAG = UserInfoPresenter.class.getSimpleName();

    private MobileUserView view;

    public void setView(MobileUserView view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    public void loadUserInfo(int id) {
        addSubscription(model.getUserInfo(id)
                .subscribe(new Subscriber<MobileUser>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Only HttpException failures reach onError, and nothing is printed here
                        // first; other failures are not passed on.
                        if (throwable instanceof HttpException) {
                            view.onError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(MobileUser mobileUser) {
                        view.onUser(mobileUser);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
