package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.UserInfo;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.MobileUserCallback;
import ru.gallarex.discount.view.fragments.UserProfileFragment;

/**
 * Loads and edits the user profile. Each request reports through its own MobileUserCallback pair,
 * whose names do not follow the request names, so match the pairs by request.
 */
public class ProfilePresenter extends BasePresenter {

    private static final String TAG = UserProfileFragment.class.getSimpleName();
    private MobileUserCallback view;

    public void loadFavoriteCompanies(){
        addSubscription(model.getFavoriteCompanies().b(new j<CompanyObject>() {

            @Override
            public void a(CompanyObject companies) {
                view.onCompany(companies);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    // Favourites report errors on onError.
                    view.onError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

    public void loadUserInfo(int userId){
        addSubscription(model.getUserInfo(userId).b(new j<MobileUser>() {
            @Override
            public void a(MobileUser user) {
                view.onUser(user);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    // A failed user fetch goes to onFetchError, not to onError.
                    view.onFetchError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

    /**
     * The caller builds the JSON body; nothing is added to it here.
     */
    public void updateUserInfo(JsonObject info){
        addSubscription(model.postUserInfo(info).b(new j<UserInfo>() {
            // The returned UserInfo is discarded. The view hears nothing of success, and failures
            // go only to a_2.a.
            @Override
            public void a(UserInfo userInfo) {
            }

            @Override
            public void a(Throwable error) {
               com.google.a.a.a.a.a.a_2.a(error);
            }

            @Override
            public void a() {

            }
        }));
    }


    /**
     * Stores the view only. No injection is done in this class.
     */
    public void setView(MobileUserCallback view) {
        this.view = view;
    }

    public void changePhone(JsonObject json) {
        addSubscription(model.postNewPhone(json).b(new j<JsonObject>() {
            @Override
            public void a(JsonObject jsonObject) {
                // New-phone replies arrive on onJson, with errors on onUpdateError.
                view.onJson(jsonObject);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    view.onUpdateError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

    public void confirmPhoneCode(JsonObject json) {
        addSubscription(model.postNewPhoneCode(json).b(new j<JsonObject>() {
            @Override
            public void a(JsonObject jsonObject) {
                // Phone-code confirmation replies arrive on onUpdateJson, with errors on
                // onDeleteError.
                view.onUpdateJson(jsonObject);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    view.onDeleteError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

    public void applyPromoCode(JsonObject json){
        addSubscription(model.postPromoCode(json).b(new j<JsonObject>() {
            @Override
            public void a(JsonObject jsonObject) {
                // Promo-code replies arrive on onDeleteJson, with errors on onSaveError.
                view.onDeleteJson(jsonObject);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    view.onSaveError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

    public void uploadAvatar(JsonObject json) {
        addSubscription(model.postUserAvatar(json).b(new j<JsonObject>() {
            @Override
            public void a(JsonObject jsonObject) {
                // Avatar replies arrive on onSaveJson, with errors on onRefreshError.
                view.onSaveJson(jsonObject);
            }

            @Override
            public void a(Throwable error) {
                if (error instanceof HttpException) {
                    view.onRefreshError((HttpException) error);
                }
            }

            @Override
            public void a() {

            }
        }));
    }

}
