package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.PCoinsPresenter;

/**
 * Dagger factory for PCoinsPresenter. get() delegates to ProviderModule.providePCoinsPresenter
 * each time and passes the result through Preconditions.checkNotNull, so a null binding fails
 * immediately.
 */
public final class PCoinsPresenterFactory implements Factory<PCoinsPresenter> {
  private final ProviderModule module;

  public PCoinsPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PCoinsPresenter get() {
    return Preconditions.checkNotNull(
        module.providePCoinsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PCoinsPresenter> create(ProviderModule module) {
    return new PCoinsPresenterFactory(module);
  }
}
