/*
 * Each injectMembers call asks the stored provider for a RatingPresenter and writes it into the
 * controller's ratingService field. create is a static shortcut for the constructor.
 */
package ru.gallarex.discount.company;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.RatingPresenter;

/**
 * Dagger members injector that fills RatingDialogController.ratingService.
 */
public final class RatingDialogControllerInjector implements MembersInjector<RatingDialogController> {
  private final Provider<RatingPresenter> ratingServiceProvider;

  public RatingDialogControllerInjector(Provider<RatingPresenter> ratingServiceProvider) {
    // A Java assert only runs when assertions are enabled, so with them off a null provider is
    // stored and fails later, on the first injection.
    assert ratingServiceProvider != null;
    this.ratingServiceProvider = ratingServiceProvider;
  }

  public static MembersInjector<RatingDialogController> create(Provider<RatingPresenter> ratingServiceProvider) {
    return new RatingDialogControllerInjector(ratingServiceProvider);
  }

  @Override
  public void injectMembers(RatingDialogController instance) {
    // The null check comes before the provider is asked, so a null instance never triggers
    // creation of a presenter.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ratingService = ratingServiceProvider.get();
  }
}
