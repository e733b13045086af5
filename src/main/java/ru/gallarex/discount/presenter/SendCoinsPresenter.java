/*
 * Sends coins to a friend and shows the server's answer in dialogs built on the view's context.
 * The FriendCallback is fixed at construction rather than set through setView. sendCoins builds
 * the request from the friend field and an amount, and postCoins posts it. postCoins then shows
 * either the returned "result" text or a generic error dialog. initFriend pushes the current
 * friend to the view through onFriend.
 */
package ru.gallarex.discount.presenter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;

import rx.Subscriber;

import java.util.UUID;

import retrofit.HttpException;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.friends.Friend;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.view.FriendCallback;

public class SendCoinsPresenter extends BasePresenter {
    /**
     * Final and set only in the constructor. Its getContext() supplies the context for every
     * dialog.
     */
    private final FriendCallback view;
    /**
     * The recipient whose phone sendCoins sends as recipient_id. showFriend passes it to the view.
     */
    private Friend friend;

    public SendCoinsPresenter(FriendCallback view) {
        this.view = view;
    }

    /**
     * Private and reached only through sendCoins, which builds the JSON body.
     */
    private void postCoins(JsonObject json) {
        addSubscription(
                model.sendCoins(json)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject result) {
                                Log2.verbose("TAG", result.toString());
                                // Reads "result" as a string, and the dialog shows it verbatim.
                                // For example, a reply of {"result": "Done"} shows "Done".
                                String resultStr = result.get("result").getAsString();
                                if (resultStr != null) {
                                    // view.getContext() must be an AppCompatActivity, or these casts throw
                                    // ClassCastException. The same holds in initFriend.
                                    DiyDialog diyDialog = DiyDialog.create(view.getContext(), ((AppCompatActivity) view.getContext()).getLayoutInflater());
                                    diyDialog.addText(resultStr);
                                    // The single button only dismisses the dialog, and the screen
                                    // stays open.
                                    View button = diyDialog.addButton("\u041e\u043a");
                                    button.setOnClickListener(v -> diyDialog.dismiss());
                                    diyDialog.show();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // Only HTTP failures are passed on, to printStackTrace. Every failure is
                                // shown in a one-button dialog.
                                if (error instanceof HttpException) {
                                    error.printStackTrace();
                                }
                                DiyDialog errorDialog = DiyDialog.create(view.getContext(), ((AppCompatActivity) view.getContext()).getLayoutInflater());
                                errorDialog.addText(view.getContext().getString(R.string.operations_error));
                                View errorButton = errorDialog.addButton("\u041e\u043a");
                                errorButton.setOnClickListener(v -> errorDialog.dismiss());
                                errorDialog.show();
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    private void showFriend(Friend friend) {
        view.onFriend(friend);
    }

    /**
     * Passes the current friend field to the view through onFriend.
     */
    public void initFriend(){
        Intent i = ((AppCompatActivity) view.getContext()).getIntent();
        UUID userId = (UUID) i.getSerializableExtra("ru.gallarex.discount.contact_id");
        showFriend(friend);
    }

    /**
     * The amount is sent as a JSON number under "summ" and the friend's phone under
     * "recipient_id". For example, 2.5 coins produce {"recipient_id": friend's phone, "summ":
     * 2.5}. friend must be non-null before this call.
     */
    public void sendCoins(double coinAmount) {
        JsonObject transactionData = new JsonObject();
        transactionData.addProperty("recipient_id", friend.getPhone());
        transactionData.addProperty("summ", coinAmount);
        postCoins(transactionData);
    }
}
