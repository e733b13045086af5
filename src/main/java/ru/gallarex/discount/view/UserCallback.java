/*
 * Delivers a parsed MobileUser, with failures sent to onUserError as a Retrofit HttpException.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;

public interface UserCallback {

    void onUser(MobileUser user);

    void onUserError(HttpException e);

}
