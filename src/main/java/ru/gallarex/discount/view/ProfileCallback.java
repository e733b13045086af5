package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

/**
 * Same shape as JsonCallback: a raw JsonObject on success, an HttpException on failure.
 */
public interface ProfileCallback {
    void onSuccess(JsonObject result);

    void onError(HttpException e);
}
