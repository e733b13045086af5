/*
 * Listener for raw JSON and a parsed FaqObj, each paired with its own HttpException failure
 * method.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.faq.FaqObj;

public interface FaqCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onFaq(FaqObj faqObj);

    void onFaqError(HttpException e);

}
