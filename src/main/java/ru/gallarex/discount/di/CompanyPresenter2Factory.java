/*
 * Dagger factory for CompanyPresenter2. get() returns whatever
 * ProviderModule.provideCompanyPresenter2 builds, a new object per call, after Preconditions
 * rejects null.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CompanyPresenter2;

public final class CompanyPresenter2Factory implements Factory<CompanyPresenter2> {
  private final ProviderModule module;

  public CompanyPresenter2Factory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CompanyPresenter2 get() {
    return Preconditions.checkNotNull(
        module.provideCompanyPresenter2(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the constructor.
   */
  public static Factory<CompanyPresenter2> create(ProviderModule module) {
    return new CompanyPresenter2Factory(module);
  }
}
