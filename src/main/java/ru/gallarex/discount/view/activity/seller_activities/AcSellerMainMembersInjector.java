/*
 * Fills AcSellerMain's injected presenter field from a Provider. Each injected activity gets
 * whatever BonusPresenter the provider returns at that call.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.BonusPresenter;

public final class AcSellerMainMembersInjector implements MembersInjector<AcSellerMain> {
  private final Provider<BonusPresenter> provider;

  public AcSellerMainMembersInjector(Provider<BonusPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcSellerMain> create(Provider<BonusPresenter> provider) {
        return new AcSellerMainMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcSellerMain instance) {  
    // A null target fails at once with NullPointerException, before the provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = provider.get();
  }
}
