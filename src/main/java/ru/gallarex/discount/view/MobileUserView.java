/*
 * Delivers one parsed MobileUser, or the Retrofit HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;

public interface MobileUserView {
    void onUser(MobileUser user);

    void onError(HttpException e);
}
