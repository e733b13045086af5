/*
 * Fills two fields of a CompanyFragment through Dagger's MembersInjector contract:
 * transactionPresenter from the TransactionPresenter2 provider and companyPresenter from the
 * CompanyPresenter provider. create wraps both providers, and injectMembers delegates to
 * injectFields, which asks each provider once per call, in that order.
 */
package ru.gallarex.discount.view.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CompanyPresenter;
import ru.gallarex.discount.presenter.TransactionPresenter2;

public final class DualProviderInjector implements MembersInjector<CompanyFragment> {
    private final Provider<TransactionPresenter2> repositoryProvider;
    private final Provider<CompanyPresenter> profileProvider;

    public DualProviderInjector(Provider<TransactionPresenter2> repositoryProvider, Provider<CompanyPresenter> profileProvider) {
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
        assert profileProvider != null;
        this.profileProvider = profileProvider;
    }

    public static MembersInjector<CompanyFragment> create(Provider<TransactionPresenter2> repositoryProvider, Provider<CompanyPresenter> profileProvider) {
        return new DualProviderInjector(repositoryProvider, profileProvider);
    }

    @Override
    public void injectMembers(CompanyFragment instance) {
        injectFields(instance);
    }

    public void injectFields(CompanyFragment instance) {
        // A null target fails with NullPointerException before either provider is asked, so
        // neither field is set.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.transactionPresenter = this.repositoryProvider.get();
        instance.companyPresenter = this.profileProvider.get();
    }
}
