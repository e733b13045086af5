/*
 * Puts a SignInPresenter into an AcAuthentication screen. The provider is kept from construction,
 * and each injectMembers call asks it for a presenter and writes that presenter straight to the
 * presenter field.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.SignInPresenter;

public final class AcAuthenticationMembersInjector implements MembersInjector<AcAuthentication> {
    private final Provider<SignInPresenter> provider;

    public AcAuthenticationMembersInjector(Provider<SignInPresenter> provider) {
        // This check runs only when Java assertions are enabled; otherwise a null provider is kept
        // and fails at the first injectMembers call.
        assert provider != null;
        this.provider = provider;
    }

    public static MembersInjector<AcAuthentication> create(Provider<SignInPresenter> provider) {
        return new AcAuthenticationMembersInjector(provider);
    }

    @Override
    public void injectMembers(AcAuthentication instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = provider.get();
    }
}
