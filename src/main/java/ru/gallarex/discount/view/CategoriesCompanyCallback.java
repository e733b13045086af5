/*
 * Listener for raw JSON, an update's JSON, parsed Categories and a CompanyObject, each with its
 * own failure method. Unlike CategoriesCallback, failures are typed as Retrofit HttpException
 * rather than Throwable.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface CategoriesCompanyCallback {

    void onJson(JsonObject result);

    void onError(HttpException e);

    void onCategories(Categories result);

    void onCompany(CompanyObject result);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(HttpException e);

    void onCategoriesError(HttpException e);

    void onCompanyError(HttpException e);

}
