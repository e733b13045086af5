/*
 * Listener for several bonus-screen requests: raw JSON, a string, a parsed BonusObj, Categories
 * and an update's JSON. Failures arrive as a Retrofit HttpException, through named methods for
 * update, categories and bonus plus a general onError.
 */
package ru.gallarex.discount.view;

import com.google.gson.JsonObject;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.bonuses.BonusObj;
import ru.gallarex.discount.model.dto.category.Categories;

public interface BonusCallback {

    void onJson(JsonObject result);

    void onString(String result);

    void onError(HttpException e);

    void onBonus(BonusObj result);

    void onCategories(Categories result);

    void onJsonUpdate(JsonObject result);

    void onUpdateError(HttpException e);

    void onCategoriesError(HttpException e);

    void onBonusError(HttpException e);

}
