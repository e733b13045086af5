package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

/**
 * Two JSON requests, a first and an update, each with its own error method.
 */
public interface JsonPairCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(HttpException e);

}
