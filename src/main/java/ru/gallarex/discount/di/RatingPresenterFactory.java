/*
 * Each get call delegates to ProviderModule.provideRatingPresenter and passes the result through
 * Preconditions.checkNotNull, which throws a NullPointerException with the given message on null.
 * Nothing is cached here, so whether callers share one presenter depends on the module.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.RatingPresenter;

/**
 * Factory for RatingPresenter, which backs RatingDialogController's injected ratingService.
 */
public final class RatingPresenterFactory implements Factory<RatingPresenter> {
  private final ProviderModule module;

  public RatingPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RatingPresenter get() {
    return Preconditions.checkNotNull(
        module.provideRatingPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RatingPresenter> create(ProviderModule module) {
    return new RatingPresenterFactory(module);
  }
}
