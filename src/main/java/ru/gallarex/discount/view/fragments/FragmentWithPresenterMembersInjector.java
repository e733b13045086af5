/*
 * Assigns a ProfilePresenter from the provider given at construction to the presenter field of a
 * UserProfileFragment, and create is a static form of the constructor. Each injectMembers call
 * first rejects a null fragment and then asks the provider again.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.ProfilePresenter;

public final class FragmentWithPresenterMembersInjector
    implements dagger.MembersInjector<UserProfileFragment> {
  private final Provider<ProfilePresenter> presenterProvider;

  public FragmentWithPresenterMembersInjector(Provider<ProfilePresenter> presenterProvider) {  
    // Checked only when assertions are enabled, otherwise a null provider is stored.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static dagger.MembersInjector<UserProfileFragment> create(
      Provider<ProfilePresenter> presenterProvider) {
    return new FragmentWithPresenterMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(UserProfileFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
