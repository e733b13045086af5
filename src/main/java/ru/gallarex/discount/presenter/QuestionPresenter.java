/*
 * Posts a user question built by the caller. The JSON reply goes to JsonCallback.onSuccess, and
 * any error of any type goes to onError. setView must be called first, since both callbacks
 * dereference view.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import ru.gallarex.discount.view.JsonCallback;

public class QuestionPresenter extends BasePresenter {

    private static final String TAG = QuestionPresenter.class.getSimpleName();
    private JsonCallback view;

    /**
     * The JsonObject is sent as given, with no fields added or checked here.
     */
    public void sendQuestion(JsonObject question) {
        addSubscription(
                model.postUserQuestion(question)
                        .subscribe(new Subscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject users) {
                                view.onSuccess(users);
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.onError(error);
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void setView(JsonCallback view) {
        this.view = view;
    }
}
