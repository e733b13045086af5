/*
 * Writes a PCoinsPresenter from the stored provider into the syncService field of an
 * AcDiscountNear screen whenever injectMembers is called.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.PCoinsPresenter;

public final class AcDiscountNearMembersInjector implements MembersInjector<AcDiscountNear> {
  private final Provider<PCoinsPresenter> provider;

  public AcDiscountNearMembersInjector(Provider<PCoinsPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcDiscountNear> create(Provider<PCoinsPresenter> provider) {
    return new AcDiscountNearMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcDiscountNear instance) {
    // A null target is rejected with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.syncService = provider.get();
  }
}
