/*
 * Fills the presenter field of an AcSellerPinCode instance from a PinPresenter provider through
 * Dagger's MembersInjector contract. create wraps the provider, and injectMembers hands the
 * instance to injectFields, which asks the provider for a value on each call.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.PinPresenter;

public final class SellerPinCodeInjector implements MembersInjector<AcSellerPinCode> {
    private final Provider<PinPresenter> provider;

    public SellerPinCodeInjector(Provider<PinPresenter> provider) {
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<AcSellerPinCode> create(Provider<PinPresenter> presenterProvider) {
        return new SellerPinCodeInjector(presenterProvider);
    }

    @Override
    public void injectMembers(AcSellerPinCode instance) {
        injectFields(instance);
    }

    public void injectFields(AcSellerPinCode instance) {
        // A null target fails with NullPointerException before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = this.provider.get();
    }
}
