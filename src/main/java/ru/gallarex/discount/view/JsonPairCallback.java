/*
 * Listener for two JSON calls, a first one and an update, each with its own Throwable failure
 * method.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

public interface JsonPairCallback {

    void onJson(JsonObject result);

    void onError(Throwable e);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(Throwable e);

}
