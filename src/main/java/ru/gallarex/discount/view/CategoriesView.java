package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.category.Categories;

/**
 * Delivers parsed Categories, or the HttpException on failure.
 */
public interface CategoriesView {
    void onCategories(Categories categories);

    void onError(HttpException e);
}
