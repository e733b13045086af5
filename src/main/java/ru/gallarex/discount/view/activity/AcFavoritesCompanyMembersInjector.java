/*
 * Gives an AcFavoritesCompany screen its FavoriteCompaniesPresenter. The provider passed in is
 * held for the injector's lifetime and queried on every injectMembers call, and the result goes
 * into the presenter field.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;

public final class AcFavoritesCompanyMembersInjector implements MembersInjector<AcFavoritesCompany> {
  private final Provider<FavoriteCompaniesPresenter> provider;

  public AcFavoritesCompanyMembersInjector(Provider<FavoriteCompaniesPresenter> provider) {
    // This is only enforced when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException during injection.
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcFavoritesCompany> create(Provider<FavoriteCompaniesPresenter> provider) {
    return new AcFavoritesCompanyMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcFavoritesCompany instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = provider.get();
  }
}
