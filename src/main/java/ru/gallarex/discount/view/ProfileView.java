/*
 * Same shape as MobileUserView: a MobileUser on success, an HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;

public interface ProfileView {
    void onUser(MobileUser user);

    void onError(HttpException e);
}
