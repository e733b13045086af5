/*
 * Same shape as CompanyCallback: one CompanyObject on success or an HttpException on failure.
 */
package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface CompanyLoadCallback {

    void onCompany(CompanyObject result);

    void onError(HttpException e);

}
