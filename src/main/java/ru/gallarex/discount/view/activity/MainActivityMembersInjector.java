/*
 * Keeps the ProfilePresenter2 provider given at construction and, for every MainActivity passed to
 * injectMembers, requests a presenter and stores it; create simply calls the constructor.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.ProfilePresenter2;

/**
 * Sets MainActivity.profilePresenter from a ProfilePresenter2 provider. The field is assigned
 * directly, so it cannot be private.
 */
public final class MainActivityMembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ProfilePresenter2> provider;

  public MainActivityMembersInjector(Provider<ProfilePresenter2> provider) {
    // This is checked only when assertions are enabled, so otherwise a null provider fails on the
    // first injection instead of here.
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<MainActivity> create(Provider<ProfilePresenter2> provider) {
    return new MainActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.profilePresenter = provider.get();
  }
}
