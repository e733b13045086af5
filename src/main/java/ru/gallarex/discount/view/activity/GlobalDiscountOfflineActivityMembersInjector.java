/*
 * Puts a TransactionPresenter2 into the presenter field of a GlobalDiscountOfflineActivity, asking
 * the provider held since construction for it on every injectMembers call; create is the static
 * way to build the injector.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.TransactionPresenter2;

public final class GlobalDiscountOfflineActivityMembersInjector implements MembersInjector<GlobalDiscountOfflineActivity> {
  private final Provider<TransactionPresenter2> provider;

  public GlobalDiscountOfflineActivityMembersInjector(Provider<TransactionPresenter2> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<GlobalDiscountOfflineActivity> create(Provider<TransactionPresenter2> provider) {
    return new GlobalDiscountOfflineActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(GlobalDiscountOfflineActivity instance) {
    if (instance == null) {
      // A null activity throws with a message before the provider is used.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = provider.get();
  }
}
