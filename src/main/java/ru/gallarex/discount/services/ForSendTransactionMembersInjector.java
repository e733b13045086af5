/*
 * Fills ForSendTransaction's @Inject field transactionSender from a Provider of
 * TransactionPresenter, so the service gets its presenter without building it.
 */
package ru.gallarex.discount.services;

import javax.inject.Provider;

import dagger.MembersInjector;

import ru.gallarex.discount.presenter.TransactionPresenter;

public final class ForSendTransactionMembersInjector implements MembersInjector<ForSendTransaction> {
  private final Provider<TransactionPresenter> transactionSenderProvider;

  public ForSendTransactionMembersInjector(Provider<TransactionPresenter> transactionSenderProvider) {  
    assert transactionSenderProvider != null;
    this.transactionSenderProvider = transactionSenderProvider;
  }

  public static MembersInjector<ForSendTransaction> create(Provider<TransactionPresenter> transactionSenderProvider) {    return new ForSendTransactionMembersInjector(transactionSenderProvider);
  }

  @Override
  public void injectMembers(ForSendTransaction instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } 
    // Takes a value from the provider on each call; whether that is a new presenter or a shared
    // one depends on how the provider is scoped.
    instance.transactionSender = transactionSenderProvider.get();
  }

}
