/*
 * Dagger members injector that sets FavoritesFragment's presenter field from a provider; create
 * builds the injector, and injectMembers fills an existing fragment, rejecting a null one.
 */
package ru.gallarex.discount.view.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;

public final class FavoritesFragmentMembersInjector implements MembersInjector<FavoritesFragment> {
  private final Provider<FavoriteCompaniesPresenter> presenterProvider;

  public FavoritesFragmentMembersInjector(Provider<FavoriteCompaniesPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FavoritesFragment> create(Provider<FavoriteCompaniesPresenter> presenterProvider) {  
      return new FavoritesFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether fragments share a presenter depends on
    // its scope.
    instance.presenter = presenterProvider.get();
  }
}
