/*
 * Listener for a single CompanyObject load, failing with a Retrofit HttpException.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface CompanyCallback {

    void onCompany(CompanyObject result);

    void onError(HttpException e);

}
