package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.SignInPresenter;

/**
 * Dagger factory for SignInPresenter. Each get() delegates to
 * ProviderModule.provideSignInPresenter, so no instance is reused, and a null result throws a
 * NullPointerException.
 */
public final class SignInPresenterFactory implements Factory<SignInPresenter> {
  private final ProviderModule module;

  public SignInPresenterFactory(ProviderModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public SignInPresenter get() {
    return Preconditions.checkNotNull(
        module.provideSignInPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignInPresenter> create(ProviderModule module) {
    return new SignInPresenterFactory(module);
  }
}
