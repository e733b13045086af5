/*
 * Runs the profile-related server calls through the inherited model: favorite companies, user info
 * fetch and update, phone change and code confirmation, promo codes and avatar upload. Every call
 * except updateUserInfo reports to the MobileUserCallback stored by setView. Each call has its own
 * fixed pair of result and error methods. For example, a promo result arrives at onDeleteJson and
 * its failure at onSaveError. Only HttpException failures reach the view, and setView must be
 * called before any result arrives.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.UserInfo;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.view.MobileUserCallback;
import ru.gallarex.discount.view.fragments.UserProfileFragment;

public class ProfilePresenter extends BasePresenter {

    private static final String TAG = UserProfileFragment.class.getSimpleName();
    private MobileUserCallback view;

    /**
     * The favorites result goes to onCompany, and an HTTP failure goes to the general onError.
     */
    public void loadFavoriteCompanies(){
        addSubscription(model.getFavoriteCompanies().subscribe(new Subscriber<CompanyObject>() {

            @Override
            public void onNext(CompanyObject companies) {
                view.onCompany(companies);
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
     * The user is fetched by numeric id. An HTTP failure goes to onFetchError, which keeps it
     * apart from the favorites error on onError.
     */
    public void loadUserInfo(int userId){
        addSubscription(model.getUserInfo(userId).subscribe(new Subscriber<MobileUser>() {
            @Override
            public void onNext(MobileUser user) {
                view.onUser(user);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    view.onFetchError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    public void updateUserInfo(JsonObject info){
        addSubscription(model.postUserInfo(info).subscribe(new Subscriber<UserInfo>() {
            // The returned UserInfo is discarded. The view hears nothing of success, and failures
            // go only to printStackTrace.
            @Override
            public void onNext(UserInfo userInfo) {
            }

            @Override
            public void onError(Throwable error) {
               error.printStackTrace();
            }

            @Override
            public void onCompleted() {

            }
        }));
    }


    /**
     * Stores the callback only, with no component injection here.
     */
    public void setView(MobileUserCallback view) {
        this.view = view;
    }

    /**
     * The caller-built JSON is posted unchanged. The reply goes to onJson, and an HTTP failure
     * goes to onUpdateError.
     */
    public void changePhone(JsonObject json) {
        addSubscription(model.postNewPhone(json).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJson(jsonObject);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    view.onUpdateError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The reply reaches onUpdateJson, distinct from changePhone's onJson, so the view can tell
     * which phone step answered. An HTTP failure goes to onDeleteError.
     */
    public void confirmPhoneCode(JsonObject json) {
        addSubscription(model.postNewPhoneCode(json).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                view.onUpdateJson(jsonObject);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    view.onDeleteError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The promo reply is routed to onDeleteJson and an HTTP failure to onSaveError. The view must
     * handle promo results under those names.
     */
    public void applyPromoCode(JsonObject json){
        addSubscription(model.postPromoCode(json).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                view.onDeleteJson(jsonObject);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    view.onSaveError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * The avatar JSON is posted as given. The reply reaches onSaveJson, and an HTTP failure
     * reaches onRefreshError.
     */
    public void uploadAvatar(JsonObject json) {
        addSubscription(model.postUserAvatar(json).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                view.onSaveJson(jsonObject);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof HttpException) {
                    // Non-HTTP failures of the upload produce no callback.
                    view.onRefreshError((HttpException) error);
                }
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

}
