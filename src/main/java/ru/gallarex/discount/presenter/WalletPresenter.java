/*
 * Fetches a user's info by id through the inherited model and passes the MobileUser to a
 * UserCallback, logging the exchange rate along the way. setView runs the component's inject and
 * stores the callback. It must be called before loadUserInfo's result arrives.
 */
package ru.gallarex.discount.presenter;

import android.util.Log;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.view.UserCallback;

public class WalletPresenter extends BasePresenter {

    private static final String TAG = WalletPresenter.class.getSimpleName();
    private UserCallback view;

    public void loadUserInfo(int userId){
        Log.i("FirstWalletPresenter", "on load user info");
        addSubscription(model.getUserInfo(userId).subscribe(new Subscriber<MobileUser>() {
                    @Override
                    public void onNext(MobileUser user) {
                        // The exchange rate is read only for this log line. If getUser() returns
                        // null, this line throws before onUser runs.
                        Log.i("FirstWalletPresenter", "exchange rate: "+user.getUser().getExchangeRate());
                        view.onUser(user);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.i(TAG, "ERRRRRPORORORORER");
                        // Every failure goes to printStackTrace first; only an HttpException also reaches
                        // the view.
                        error.printStackTrace();
                        if (error instanceof HttpException) {
                            view.onUserError((HttpException) error);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }


    /**
     * Injects before storing the callback. Both must be done before the user reply arrives.
     */
    public void setView(UserCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
