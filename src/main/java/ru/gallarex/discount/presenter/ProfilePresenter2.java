package ru.gallarex.discount.presenter;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.view.ProfileView;

public class ProfilePresenter2 extends BasePresenter {

    private ProfileView view;

    /**
     * Injection runs before the view is assigned. Set the view before calling loadUserInfo.
     */
    public void setView(ProfileView view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }

    /**
     * Takes the user id as a String. Every failure goes to a_2.a, but only an HttpException
     * reaches view.onError.
     */
    public void loadUserInfo(String id) {
        addSubscription(model.getUserInfo(id)
                .b(new j<MobileUser>() {
                    @Override
                    public void a(Throwable throwable) {
                        com.google.a.a.a.a.a.a_2.a(throwable);
                        if (throwable instanceof HttpException) {
                            view.onError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void a(MobileUser mobileUser) {
                        view.onUser(mobileUser);
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

}
