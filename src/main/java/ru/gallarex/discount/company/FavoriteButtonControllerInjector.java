/*
 * Fills FavoriteButtonController's favoriteService field with a fresh provider.get() on every
 * injectMembers call. create is a static shortcut for the constructor.
 */
package ru.gallarex.discount.company;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.FavoritePresenter;

public final class FavoriteButtonControllerInjector
    implements MembersInjector<FavoriteButtonController> {
  private final Provider<FavoritePresenter> favoriteServiceProvider;

  public FavoriteButtonControllerInjector(
      Provider<FavoritePresenter> favoriteServiceProvider) {
    // The assert runs only when assertions are enabled. Otherwise a null provider fails later,
    // inside injectMembers.
    assert favoriteServiceProvider != null;
    this.favoriteServiceProvider = favoriteServiceProvider;
  }

  public static MembersInjector<FavoriteButtonController> create(
      Provider<FavoritePresenter> favoriteServiceProvider) {
    return new FavoriteButtonControllerInjector(favoriteServiceProvider);
  }

  @Override
  public void injectMembers(FavoriteButtonController instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, which works because both classes share a package.
    instance.favoriteService = favoriteServiceProvider.get();
  }
}
