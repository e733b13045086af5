/*
 * Assigns a RestorePasswordPresenter to the restorePresenter field of an AcRestorePassword screen.
 * The presenter comes from the provider kept in the final field and is requested anew on each
 * injectMembers call.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.RestorePasswordPresenter;

public final class AcRestorePasswordMembersInjector implements MembersInjector<AcRestorePassword> {
  private final Provider<RestorePasswordPresenter> provider;

  public AcRestorePasswordMembersInjector(Provider<RestorePasswordPresenter> provider) {
    // This is an assert only, so with assertions off a null provider is accepted here.
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcRestorePassword> create(Provider<RestorePasswordPresenter> provider) {
    return new AcRestorePasswordMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcRestorePassword instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.restorePresenter = provider.get();
  }
}
