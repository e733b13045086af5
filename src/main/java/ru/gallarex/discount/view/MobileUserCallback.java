/*
 * Listener for user-account calls. Fetch, update, delete and save report raw JSON, while a parsed
 * MobileUser or CompanyObject can arrive separately. Failures come through named HttpException
 * methods, including fetch and refresh, which have no matching success method here.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface MobileUserCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onUser(MobileUser user);

    void onCompany(CompanyObject result);

    void onUpdateJson(JsonObject result);

    void onUpdateError(HttpException e);

    void onDeleteJson(JsonObject result);

    void onDeleteError(HttpException e);

    void onSaveJson(JsonObject result);

    void onSaveError(HttpException error);

    void onFetchError(HttpException e);

    void onRefreshError(HttpException e);

}
