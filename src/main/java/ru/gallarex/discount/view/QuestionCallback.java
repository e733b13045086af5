package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.feedback.Question;

/**
 * Delivers one parsed Question, or the Throwable on failure.
 */
public interface QuestionCallback {

    void onQuestion(Question question);

    void onError(Throwable e);

}
