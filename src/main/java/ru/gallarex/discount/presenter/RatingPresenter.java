/*
 * Posts a rating and handles the reply's UI itself instead of going through a view callback. The
 * caller supplies the activity, a progress dialog that each outcome hides, and a callback. On
 * success, either a coin notification or a message dialog appears. On failure, an error dialog
 * appears. onStop runs when the request completes or fails.
 */
package ru.gallarex.discount.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.utils.Callback2;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.NotificationHelper;

public class RatingPresenter extends BasePresenter {

    private static final String TAG = RatingPresenter.class.getSimpleName();

    public void sendRating(Activity activity, ProgressDialog progressDialog, Callback2<Integer> callback, Rating r) {
        // Injection runs on every call, before the model is used, since this presenter has no
        // setView.
        DsPlusApp.getComponent().inject(this);
        addSubscription(model.postRating(r).subscribe(new Subscriber<JsonObject>() {

                    @Override
                    public void onCompleted() {
                        // Runs after onNext on success. onError calls onStop itself, because
                        // onCompleted does not follow an error.
                        onStop();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        progressDialog.hide();
                        // Expects a top-level "meta" object that holds "incoming_pcoin" as a
                        // string. If either key is absent, Gson's get returns null and the chained
                        // call throws.
                        JsonObject metaObject = jsonObject.get("meta").getAsJsonObject();

                        Log2.verbose("META", metaObject + "");
                        Log2.verbose("META", jsonObject + "");
                        String incomingPcoin = metaObject.get("incoming_pcoin").getAsString();
                        // Any value other than the exact string "0" counts as coins earned, so "5"
                        // shows the coin notification with "5". A "0" shows the server's "message"
                        // text in a dialog instead.
                        if (!"0".equals(incomingPcoin)) {
                            NotificationHelper.getInstance(activity).showCoinsNotification(incomingPcoin);
                        } else {
                            DiyDialog diyDialog = DiyDialog.create(activity, activity.getLayoutInflater());
                            diyDialog.addText(jsonObject.get("message").getAsString());
   
                            View ok = diyDialog.addFirstButton("\u041e\u043a");
                            // Tapping the button finishes the whole activity, then dismisses the
                            // dialog.
                            ok.setOnClickListener(v -> {
                                activity.finish();
                                diyDialog.dismiss();
                            });
                            
                            diyDialog.show();
                        }
                        // Runs after either branch. On failure an error dialog is shown instead, and
                        // the callback is not invoked.
                        callback.accept(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The exception is printed, and the user sees the fixed operations_error
                        // text rather than any server message. Here the button only dismisses the
                        // dialog and leaves the activity open.
                        progressDialog.hide();
                        e.printStackTrace();
                        DiyDialog diyDialog = DiyDialog.create(activity, activity.getLayoutInflater());
                        diyDialog.addText(activity.getString(R.string.operations_error));
                        diyDialog.addFirstButton("\u041e\u043a").setOnClickListener(v -> diyDialog.dismiss());
                        diyDialog.show();
                        onStop();
                    }
                })
        );
    }

}
