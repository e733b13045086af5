package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageObj;
import ru.gallarex.discount.view.SupportCallback;

/**
 * Loads support messages and sends new ones. The view receives successes only.
 */
public class SupportPresenter extends BasePresenter {
    private static final String TAG = SupportPresenter.class.getSimpleName();
    private SupportCallback view;

    public void loadSupportMessages() {
        addSubscription(model.getSupportMessages().b(new j<MessageObj>() {
                    @Override
                    public void a(MessageObj messages) {
                        view.onMessageObj(messages);
                    }

                    @Override
                    public void a(Throwable error) {
                        // Every failure, HTTP or not, is passed to a_2.a; the view is never told.
                        com.google.a.a.a.a.a.a_2.a(error);
                    }

                    @Override
                    public void a() {

                    }
                })
        );
    }


    /**
     * The caller builds the whole message body; nothing is added to it here.
     */
    public void sendSupportMessage(JsonObject messageTobeSend) {
        addSubscription(model.sendSupportMessage(messageTobeSend)
                .b(new j<Message>() {
                    @Override
                    public void a(Message message) {
                        view.onMessage(message);
                    }

                    @Override
                    public void a(Throwable error) {
                        com.google.a.a.a.a.a.a_2.a(error);
                    }

                    @Override
                    public void a() {

                    }
                })
        );
    }

    /**
     * Injects before storing the view. Call it before either request.
     */
    public void setView(SupportCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }
}
