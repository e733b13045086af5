/*
 * Holds two providers from construction and, on each injectMembers call, fills both presenter
 * fields of a GlobalDiscountActivity from them, the transaction presenter first.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CouponPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;

/**
 * Sets two fields on GlobalDiscountActivity: transactionPresenter from a TransactionPresenter2
 * provider and offerPresenter from a CouponPresenter provider. Neither field can be private.
 */
public final class GlobalDiscountActivityMembersInjector implements MembersInjector<GlobalDiscountActivity> {
  private final Provider<TransactionPresenter2> provider;

  private final Provider<CouponPresenter> secondProvider;

  public GlobalDiscountActivityMembersInjector(Provider<TransactionPresenter2> provider, Provider<CouponPresenter> secondProvider) {
    // Each assert sits before its assignment and runs only when assertions are enabled, so a null
    // provider is otherwise caught only when its get is called.
    assert provider != null;
    this.provider = provider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
  }

  public static MembersInjector<GlobalDiscountActivity> create(Provider<TransactionPresenter2> provider, Provider<CouponPresenter> secondProvider) {
    return new GlobalDiscountActivityMembersInjector(provider, secondProvider);
  }

  @Override
  public void injectMembers(GlobalDiscountActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.transactionPresenter = provider.get();
    // Both fields are written in one call; if the first get throws, offerPresenter stays unset.
    instance.offerPresenter = secondProvider.get();
  }
}
