/*
 * Provides an FbActivity with a SocialAuthPresenter, taken from the provider given at construction
 * and stored in its authService field.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.SocialAuthPresenter;

public final class FbActivityMembersInjector implements MembersInjector<FbActivity> {
  private final Provider<SocialAuthPresenter> provider;

  public FbActivityMembersInjector(Provider<SocialAuthPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<FbActivity> create(Provider<SocialAuthPresenter> provider) {
    return new FbActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(FbActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so a second injection may replace the presenter the
    // activity already holds.
    instance.authService = provider.get();
  }
}
