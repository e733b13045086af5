package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

/**
 * Gets a raw Gson JsonObject on success or a retrofit HttpException on failure.
 */
public interface JsonCallback {

    void onSuccess(JsonObject result);

    void onError(HttpException e);

}
