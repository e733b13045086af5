/*
 * Fills the presenter field of an AcChooseInterests screen with a CategoriesPresenter taken from
 * the provider given at construction; create is a static shortcut for the constructor.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CategoriesPresenter;

public final class AcChooseInterestsMembersInjector implements MembersInjector<AcChooseInterests> {
  private final Provider<CategoriesPresenter> provider;

  public AcChooseInterestsMembersInjector(Provider<CategoriesPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcChooseInterests> create(Provider<CategoriesPresenter> provider) {
    return new AcChooseInterestsMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcChooseInterests instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get runs once per injection, so injecting the same screen twice replaces the field with
    // whatever the provider returns at that time.
    instance.presenter = provider.get();
  }
}
