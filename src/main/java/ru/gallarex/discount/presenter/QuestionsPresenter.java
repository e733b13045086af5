/*
 * Fetches the current user's questions and passes each one to a QuestionCallback. setView stores
 * the view and then runs the component's inject. The subscription goes to addSubscription.
 */
package ru.gallarex.discount.presenter;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.feedback.Question;
import ru.gallarex.discount.view.QuestionCallback;

public class QuestionsPresenter extends BasePresenter {

    private static final String TAG = QuestionsPresenter.class.getSimpleName();

    private QuestionCallback view;

    public void setView(QuestionCallback view) {
        this.view = view;
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * Sends no arguments. Failures go to onError.
     */
    public void loadUserQuestions() {
        addSubscription(model.getUserQuestions()
                .subscribe(new Subscriber<Question>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Any Throwable is forwarded, not only HttpException, so the view receives
                        // whatever type of failure the model's stream reports.
                        view.onError(throwable);
                    }

                    @Override
                    public void onNext(Question question) {
                        view.onQuestion(question);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
