/*
 * Assigns a SupportPresenter from the provider given at construction to the presenter field of a
 * SupportFragment, and create is a static form of the constructor. Each injectMembers call first
 * rejects a null fragment and then asks the provider again.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.SupportPresenter;

public final class SupportFragmentMembersInjector implements dagger.MembersInjector<SupportFragment> {
  private final Provider<SupportPresenter> presenterProvider;

  public SupportFragmentMembersInjector(Provider<SupportPresenter> presenterProvider) {  
    // Checked only when assertions are enabled, otherwise a null provider is stored.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static dagger.MembersInjector<SupportFragment> create(
      Provider<SupportPresenter> presenterProvider) {
    return new SupportFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SupportFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
