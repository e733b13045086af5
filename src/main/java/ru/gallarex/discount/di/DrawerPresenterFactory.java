package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.DrawerPresenter;

/**
 * Dagger factory for DrawerPresenter. Each get() returns a new DrawerPresenter from
 * ProviderModule, and a null from the module throws a NullPointerException.
 */
public final class DrawerPresenterFactory implements Factory<DrawerPresenter> {
  private final ProviderModule module;

  public DrawerPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DrawerPresenter get() {
    return Preconditions.checkNotNull(
        module.provideDrawerPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the constructor.
   */
  public static Factory<DrawerPresenter> create(ProviderModule module) {
    return new DrawerPresenterFactory(module);
  }
}
