package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

/**
 * A raw JsonObject on success, a retrofit HttpException on failure.
 */
public interface ApiCallback {

    void onSuccess(JsonObject result);

    void onError(HttpException e);

}
