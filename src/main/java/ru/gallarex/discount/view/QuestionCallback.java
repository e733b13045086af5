package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.feedback.Question;

/**
 * Delivers one parsed Question, or the HttpException on failure.
 */
public interface QuestionCallback {

    void onQuestion(Question question);

    void onError(HttpException e);

}
