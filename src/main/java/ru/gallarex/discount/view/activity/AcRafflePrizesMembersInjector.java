/*
 * Injects a DrawPresenter into the presenter field of an AcRafflePrizes screen, fetching it from
 * the provider each time injectMembers runs.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.DrawPresenter;

public final class AcRafflePrizesMembersInjector implements MembersInjector<AcRafflePrizes> {
  private final Provider<DrawPresenter> provider;

  public AcRafflePrizesMembersInjector(Provider<DrawPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcRafflePrizes> create(Provider<DrawPresenter> provider) {
    return new AcRafflePrizesMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcRafflePrizes instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether repeated injections share one presenter depends on the provider's scope, not on this
    // class.
    instance.presenter = provider.get();
  }
}
