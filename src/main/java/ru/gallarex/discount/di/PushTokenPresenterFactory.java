package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.PushTokenPresenter;

/**
 * Dagger factory for PushTokenPresenter. Each get() calls ProviderModule.providePushTokenPresenter
 * and returns the new instance, or throws a NullPointerException if the module returned null.
 */
public final class PushTokenPresenterFactory implements Factory<PushTokenPresenter> {
  private final ProviderModule module;

  public PushTokenPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PushTokenPresenter get() {
    return Preconditions.checkNotNull(
        module.providePushTokenPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the constructor.
   */
  public static Factory<PushTokenPresenter> create(ProviderModule module) {
    return new PushTokenPresenterFactory(module);
  }
}
