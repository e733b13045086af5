package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

/**
 * A raw JsonObject on success, the Throwable on failure.
 */
public interface ApiCallback {

    void onSuccess(JsonObject result);

    void onError(Throwable e);

}
