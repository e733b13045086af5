/*
 * Delivers one raw Gson JsonObject, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

public interface JsonOnlyCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

}
