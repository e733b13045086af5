/*
 * Loads the FAQ and submits user questions for a FaqCallback. setView runs the component's inject
 * and then stores the view, which the callbacks of both requests read. Each request goes to
 * addSubscription. Only HttpException failures reach the view: through onError for the FAQ load
 * and through onFaqError for a question. Other failures are not passed on.
 */
package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.faq.FaqObj;
import ru.gallarex.discount.view.FaqCallback;

public class FaqPresenter extends BasePresenter {

    private static final String TAG = FaqPresenter.class.getSimpleName();

    private FaqCallback view;

    public void setView(FaqCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }

    public void loadFaq() {
        addSubscription(model.getAllFaq()
                .subscribe(new Subscriber<FaqObj>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(FaqObj faqObj) {
                        // Called for each FaqObj the model emits; onCompleted is empty, so no
                        // end-of-stream signal reaches the view.
                        view.onFaq(faqObj);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * The question JSON is forwarded unchanged, and the reply JSON goes to onJson.
     */
    public void sendUserQuestion(JsonObject question) {
        addSubscription(model.postUserQuestion(question)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onFaqError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        view.onJson(jsonObject);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
