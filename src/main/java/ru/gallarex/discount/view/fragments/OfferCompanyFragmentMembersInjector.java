/*
 * Fills the presenter field of OfferCompanyFragment for Dagger, taking a NewCompaniesPresenter
 * from the provider on each injectMembers call.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.NewCompaniesPresenter;

public final class OfferCompanyFragmentMembersInjector implements MembersInjector<OfferCompanyFragment> {
  private final Provider<NewCompaniesPresenter> presenterProvider;

  public OfferCompanyFragmentMembersInjector(Provider<NewCompaniesPresenter> presenterProvider) {  
    // This null check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<OfferCompanyFragment> create(Provider<NewCompaniesPresenter> presenterProvider) {  
      return new OfferCompanyFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(OfferCompanyFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, so the fragment's presenter field must stay
    // non-private and this class must stay in the same package.
    instance.presenter = presenterProvider.get();
  }
}
