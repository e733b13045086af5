/*
 * Listener for a discount list, a company load and a company update. Both company results carry an
 * extra interval string beside the CompanyObject, and every failure is a Throwable.
 */
package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.company.CompanyObject;

public interface CompanyDiscountsCallback {

    void onDiscounts(Discount.DiscountsListResponse result);

    void onCompany(CompanyObject result, String interval);

    void onError(Throwable e);

    void onCompanyError(Throwable e);

    void onCompanyUpdated(CompanyObject result, String interval);

    void onUpdateError(Throwable e);
}
