/*
 * Loads the support message thread and sends new messages through the inherited model, forwarding
 * each success to a SupportCallback. The whole thread goes to onMessageObj, and the server's reply
 * to a sent message goes to onMessage. Neither path tells the view about a failure. setView runs
 * the component's inject before storing the callback and must come before either call.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageObj;
import ru.gallarex.discount.view.SupportCallback;

public class SupportPresenter extends BasePresenter {
    private static final String TAG = SupportPresenter.class.getSimpleName();
    private SupportCallback view;

    public void loadSupportMessages() {
        addSubscription(model.getSupportMessages().subscribe(new Subscriber<MessageObj>() {
                    @Override
                    public void onNext(MessageObj messages) {
                        view.onMessageObj(messages);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Every failure, HTTP or not, is passed to printStackTrace; the view is never told.
                        error.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }


    /**
     * The caller builds the message JSON. The Message the server returns, not the input, reaches
     * onMessage.
     */
    public void sendSupportMessage(JsonObject messageTobeSend) {
        addSubscription(model.sendSupportMessage(messageTobeSend)
                .subscribe(new Subscriber<Message>() {
                    @Override
                    public void onNext(Message message) {
                        view.onMessage(message);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed send leaves the view without any callback, so it gets no sign
                        // the message was not delivered.
                        error.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    public void setView(SupportCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
