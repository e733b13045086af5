/*
 * Fills the companyPresenter and walletPresenter fields of a WalletFragment, each from its own
 * Provider with one get() per injection. injectMembers delegates to injectFields, which throws
 * NullPointerException for a null fragment before either provider is used.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.CompanyPresenter2;
import ru.gallarex.discount.presenter.WalletPresenter;

public final class ProviderMembersInjector implements dagger.MembersInjector<WalletFragment> {

    private final Provider<CompanyPresenter2> presenterProvider;
    private final Provider<WalletPresenter> walletPresenterProvider;

    public ProviderMembersInjector(Provider<CompanyPresenter2> provider, Provider<WalletPresenter> walletPresenterProvider){
        // Both asserts are active only when Java assertions are enabled.
        assert provider != null;
        presenterProvider = provider;
        assert  walletPresenterProvider != null;
        this.walletPresenterProvider = walletPresenterProvider;
    }


    public static dagger.MembersInjector<WalletFragment> create(Provider<CompanyPresenter2> presenter,
                                               Provider<WalletPresenter> walletPresenter) {
        return new ProviderMembersInjector(presenter, walletPresenter);
    }

    public void injectFields(WalletFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The company presenter is assigned before the wallet presenter; both fields must be
        // reachable from this package.
        instance.companyPresenter = presenterProvider.get();
        instance.walletPresenter = walletPresenterProvider.get();
    }

    @Override
    public void injectMembers(WalletFragment instance) {
        injectFields(instance);
    }

}
