/*
 * Same shape as JsonPairCallback, except that failures arrive as Retrofit HttpException instead of
 * any Throwable.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

public interface JsonUpdateCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(HttpException e);

}
