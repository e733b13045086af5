/*
 * Assigns a CompaniesPresenter from the provider given at construction to the presenter field of a
 * UserCategoryFragment, and create is a static form of the constructor. Each injectMembers call
 * first rejects a null fragment and then asks the provider again.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CompaniesPresenter;

public final class UserCategoryFragmentMembersInjector
    implements dagger.MembersInjector<UserCategoryFragment> {
  private final Provider<CompaniesPresenter> presenterProvider;

  public UserCategoryFragmentMembersInjector(Provider<CompaniesPresenter> presenterProvider) {  
    // Checked only when assertions are enabled, otherwise a null provider is stored.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static dagger.MembersInjector<UserCategoryFragment> create(
      Provider<CompaniesPresenter> presenterProvider) {
    return new UserCategoryFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UserCategoryFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
