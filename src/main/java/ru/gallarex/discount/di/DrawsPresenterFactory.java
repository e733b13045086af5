package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.DrawsPresenter;

/**
 * Dagger factory for DrawsPresenter. get() calls ProviderModule.provideDrawsPresenter on every
 * request and rejects a null result, so separate requests get separate presenters.
 */
public final class DrawsPresenterFactory implements Factory<DrawsPresenter> {
  private final ProviderModule module;

  public DrawsPresenterFactory(ProviderModule module) {
    // Runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public DrawsPresenter get() {
    return Preconditions.checkNotNull(
        module.provideDrawsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DrawsPresenter> create(ProviderModule module) {
    return new DrawsPresenterFactory(module);
  }
}
