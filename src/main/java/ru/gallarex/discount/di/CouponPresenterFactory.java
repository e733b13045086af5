/*
 * Dagger factory for CouponPresenter. get() calls ProviderModule.provideCouponPresenter each time,
 * so no instance is cached here, and a null result throws a NullPointerException.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CouponPresenter;

public final class CouponPresenterFactory implements Factory<CouponPresenter> {
  private final ProviderModule module;

  public CouponPresenterFactory(ProviderModule module) {
    // Checked only with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public CouponPresenter get() {
    return Preconditions.checkNotNull(
        module.provideCouponPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CouponPresenter> create(ProviderModule module) {
    return new CouponPresenterFactory(module);
  }
}
