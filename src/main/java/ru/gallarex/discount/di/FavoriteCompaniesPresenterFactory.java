package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;

/**
 * Dagger factory for FavoriteCompaniesPresenter, distinct from the single-favorite
 * FavoritePresenter factory. Each get() returns a new instance from
 * ProviderModule.provideFavoriteCompaniesPresenter after a null check that throws a
 * NullPointerException.
 */
public final class FavoriteCompaniesPresenterFactory implements Factory<FavoriteCompaniesPresenter> {
  private final ProviderModule module;

  public FavoriteCompaniesPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FavoriteCompaniesPresenter get() {
    return Preconditions.checkNotNull(
        module.provideFavoriteCompaniesPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FavoriteCompaniesPresenter> create(ProviderModule module) {
    return new FavoriteCompaniesPresenterFactory(module);
  }
}
