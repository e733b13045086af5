/*
 * Hands a CityListActivity its CompaniesPresenter2 by writing the provider's result into the
 * cityPlacesLoader field each time injectMembers is called.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CompaniesPresenter2;

public final class CityListActivityMembersInjector implements MembersInjector<CityListActivity> {
  private final Provider<CompaniesPresenter2> provider;

  public CityListActivityMembersInjector(Provider<CompaniesPresenter2> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<CityListActivity> create(Provider<CompaniesPresenter2> provider) {
    return new CityListActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(CityListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // No check is made on what get returns, so the field receives exactly the provider's result.
    instance.cityPlacesLoader = provider.get();
  }
}
