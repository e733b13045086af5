package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

/**
 * Gets a raw Gson JsonObject on success or the Throwable on failure.
 */
public interface JsonCallback {

    void onSuccess(JsonObject result);

    void onError(Throwable e);

}
