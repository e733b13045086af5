/*
 * Fills AcSellerOperationHistory's injected presenter field from a Provider. Each injected
 * activity gets whatever OperationHistoryPresenter the provider returns when injectMembers runs.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.OperationHistoryPresenter;

public final class AcSellerOperationHistoryMembersInjector implements MembersInjector<AcSellerOperationHistory> {
  private final Provider<OperationHistoryPresenter> provider;

  public AcSellerOperationHistoryMembersInjector(Provider<OperationHistoryPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcSellerOperationHistory> create(Provider<OperationHistoryPresenter> provider) {
        return new AcSellerOperationHistoryMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcSellerOperationHistory instance) {  
    // A null target fails at once with NullPointerException, and the provider is never called for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = provider.get();
  }
}
