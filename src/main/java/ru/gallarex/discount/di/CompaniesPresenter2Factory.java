/*
 * Dagger factory for CompaniesPresenter2. Each get() delegates to
 * ProviderModule.provideCompaniesPresenter2, so every call returns a separate new presenter, and a
 * null result is rejected with a NullPointerException.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CompaniesPresenter2;

public final class CompaniesPresenter2Factory implements Factory<CompaniesPresenter2> {
  private final ProviderModule module;

  public CompaniesPresenter2Factory(ProviderModule module) {
    // Runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public CompaniesPresenter2 get() {
    return Preconditions.checkNotNull(
        module.provideCompaniesPresenter2(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CompaniesPresenter2> create(ProviderModule module) {
    return new CompaniesPresenter2Factory(module);
  }
}
