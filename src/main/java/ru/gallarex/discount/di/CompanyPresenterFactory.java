/*
 * Dagger factory for CompanyPresenter, kept apart from CompanyPresenter2's factory. Each get()
 * asks ProviderModule for a new CompanyPresenter and throws if it gets null.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CompanyPresenter;

public final class CompanyPresenterFactory implements Factory<CompanyPresenter> {
  private final ProviderModule module;

  public CompanyPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CompanyPresenter get() {
    return Preconditions.checkNotNull(
        module.provideCompanyPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static shortcut for the constructor.
   */
  public static Factory<CompanyPresenter> create(ProviderModule module) {
    return new CompanyPresenterFactory(module);
  }
}
