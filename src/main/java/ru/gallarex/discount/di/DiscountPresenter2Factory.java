/*
 * Dagger factory for DiscountPresenter2. Each get() delegates to
 * ProviderModule.provideDiscountPresenter2 and passes the result through
 * Preconditions.checkNotNull, so it never returns null and yields a new presenter per call.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.DiscountPresenter2;

public final class DiscountPresenter2Factory implements Factory<DiscountPresenter2> {
  private final ProviderModule module;

  public DiscountPresenter2Factory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DiscountPresenter2 get() {
    return Preconditions.checkNotNull(
        module.provideDiscountPresenter2(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DiscountPresenter2> create(ProviderModule module) {
    return new DiscountPresenter2Factory(module);
  }
}
