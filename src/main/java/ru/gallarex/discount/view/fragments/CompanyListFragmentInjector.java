/*
 * Sets a CompanyListFragment's presenter field from a CategoryPresenter provider through Dagger's
 * MembersInjector contract. create wraps the provider, and injectMembers passes the fragment to
 * injectFields, which asks the provider for the value on each call.
 */
package ru.gallarex.discount.view.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CategoryPresenter;

public final class CompanyListFragmentInjector implements MembersInjector<CompanyListFragment> {
    private final Provider<CategoryPresenter> presenterProvider;

    public CompanyListFragmentInjector(Provider<CategoryPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CompanyListFragment> create(Provider<CategoryPresenter> presenterProvider) {
        return new CompanyListFragmentInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CompanyListFragment instance) {
        injectFields(instance);
    }

    public void injectFields(CompanyListFragment instance) {
        // A null target fails with NullPointerException before the provider is asked, leaving
        // nothing half-injected.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = this.presenterProvider.get();
    }
}
