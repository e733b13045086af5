package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.FavoritePresenter;

/**
 * Dagger factory for FavoritePresenter. Each get() calls ProviderModule.provideFavoritePresenter,
 * which builds a new presenter, and throws a NullPointerException if the module returned null.
 */
public final class FavoritePresenterFactory implements Factory<FavoritePresenter> {
  private final ProviderModule module;

  public FavoritePresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FavoritePresenter get() {
    return Preconditions.checkNotNull(
        module.provideFavoritePresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static shortcut for the constructor.
   */
  public static Factory<FavoritePresenter> create(ProviderModule module) {
    return new FavoritePresenterFactory(module);
  }
}
