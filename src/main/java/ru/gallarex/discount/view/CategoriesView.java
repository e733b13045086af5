package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.category.Categories;

/**
 * Delivers parsed Categories, or the Throwable on failure.
 */
public interface CategoriesView {
    void onCategories(Categories categories);

    void onError(Throwable e);
}
