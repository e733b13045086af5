/*
 * Sets a BasePresenter's model and subscriptions fields from two providers; create builds the
 * injector, and injectMembers casts its argument and passes it to injectFields.
 */
package ru.gallarex.discount.presenter;

import javax.inject.Provider;

import rx.subscriptions.CompositeSubscription;

import ru.gallarex.discount.model.Model;

public final class BasePresenterMembersInjector implements dagger.MembersInjector {
  private final Provider<Model> modelProvider;
  private final Provider<CompositeSubscription> subscriptionsProvider;

  public BasePresenterMembersInjector(
      Provider<Model> modelProvider, Provider<CompositeSubscription> subscriptionsProvider) {
    // The asserts run only when the JVM has assertions enabled, so a null provider otherwise shows
    // up as a NullPointerException when injectFields calls get.
    assert modelProvider != null;
    this.modelProvider = modelProvider;
    assert subscriptionsProvider != null;
    this.subscriptionsProvider = subscriptionsProvider;
  }

  public static dagger.MembersInjector<BasePresenter> create(
      Provider<Model> modelProvider, Provider<CompositeSubscription> subscriptionsProvider) {
    return new BasePresenterMembersInjector(modelProvider, subscriptionsProvider);
  }

  public void injectFields(BasePresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are asked on each call, so whether presenters share one Model or one container
    // depends on the providers' scope.
    instance.model = modelProvider.get();
    instance.subscriptions = subscriptionsProvider.get();
  }

  @Override
  public void injectMembers(Object instance) {
    // An argument that is not a BasePresenter fails here with ClassCastException.
    injectFields((BasePresenter) instance);
  }
}
