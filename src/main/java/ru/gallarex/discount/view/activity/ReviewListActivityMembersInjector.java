/*
 * Keeps a RatingsListPresenter provider from construction and uses it in injectMembers to fill a
 * ReviewListActivity, with one get call per injection; a null activity is rejected with a
 * NullPointerException first.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.RatingsListPresenter;

/**
 * Sets ReviewListActivity.ratingsPresenter from a RatingsListPresenter provider. The field is
 * assigned directly, so it cannot be private.
 */
public final class ReviewListActivityMembersInjector implements MembersInjector<ReviewListActivity> {
  private final Provider<RatingsListPresenter> provider;

  public ReviewListActivityMembersInjector(Provider<RatingsListPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<ReviewListActivity> create(Provider<RatingsListPresenter> provider) {
    return new ReviewListActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(ReviewListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each activity receives a fresh or a shared presenter depends entirely on how the
    // provider is scoped.
    instance.ratingsPresenter = provider.get();
  }
}
