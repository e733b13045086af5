/*
 * Dagger factory for CategoryPresenter. Each get() calls ProviderModule.provideCategoryPresenter,
 * which builds a new instance, and throws a NullPointerException if that result is null.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CategoryPresenter;

public final class CategoryPresenterFactory implements Factory<CategoryPresenter> {
  private final ProviderModule module;

  public CategoryPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CategoryPresenter get() {
    return Preconditions.checkNotNull(
        module.provideCategoryPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static shortcut for the constructor that keeps the module for later get() calls.
   */
  public static Factory<CategoryPresenter> create(ProviderModule module) {
    return new CategoryPresenterFactory(module);
  }
}
