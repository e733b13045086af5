/*
 * Fills the presenter field of SpecialDealFragment for Dagger, taking an OffersPresenter from the
 * provider on each injectMembers call.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.OffersPresenter;

public final class SpecialDealFragmentMembersInjector implements MembersInjector<SpecialDealFragment> {
  private final Provider<OffersPresenter> presenterProvider;

  public SpecialDealFragmentMembersInjector(Provider<OffersPresenter> presenterProvider) {  
    // This null check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SpecialDealFragment> create(Provider<OffersPresenter> presenterProvider) {  
      return new SpecialDealFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SpecialDealFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, so the fragment's presenter field must stay
    // non-private and this class must stay in the same package.
    instance.presenter = presenterProvider.get();
  }
}
