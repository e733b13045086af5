/*
 * Delivers parsed Draws, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Draws;

public interface DrawsCallback {
    void onDraws(Draws draws);

    void onError(HttpException e);
}
