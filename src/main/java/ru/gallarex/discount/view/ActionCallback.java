/*
 * Receives results of two separate requests: JSON or an HttpException for the first, and the
 * Second methods for the other.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

public interface ActionCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onJsonSecond(JsonObject result);

    void onSecondError(HttpException e);
}
