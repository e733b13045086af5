package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

/**
 * Same shape as JsonCallback: a raw JsonObject on success, the Throwable on failure.
 */
public interface ProfileCallback {
    void onSuccess(JsonObject result);

    void onError(Throwable e);
}
