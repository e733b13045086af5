/*
 * Listener for loading categories and a company and for a company update, with a Throwable-based
 * failure method for each of the three.
 */
package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface CategoriesCallback {

    void onCategories(Categories categories);

    void onError(Throwable e);

    void onCompany(CompanyObject result);

    void onCompanyError(Throwable e);

    void onCompanyUpdated(CompanyObject result);

    void onUpdateError(Throwable e);

}
