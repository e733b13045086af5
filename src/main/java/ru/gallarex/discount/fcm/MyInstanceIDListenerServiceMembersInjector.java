/*
 * Dagger members injector that fills MyInstanceIDListenerService.api from a PushTokenPresenter
 * provider. injectMembers simply delegates to injectService.
 */
package ru.gallarex.discount.fcm;

import javax.inject.Provider;

import dagger.MembersInjector;

import ru.gallarex.discount.presenter.PushTokenPresenter;

public final class MyInstanceIDListenerServiceMembersInjector implements MembersInjector<MyInstanceIDListenerService> {
    private final Provider<PushTokenPresenter> modelProvider;

    public MyInstanceIDListenerServiceMembersInjector(Provider<PushTokenPresenter> modelProvider) {
        // The assert runs only when assertions are enabled. Otherwise a null provider shows up
        // later, as a NullPointerException inside injectService.
        assert modelProvider != null;
        this.modelProvider = modelProvider;
    }

    public static MembersInjector<MyInstanceIDListenerService> create(Provider<PushTokenPresenter> modelProvider) {
        return new MyInstanceIDListenerServiceMembersInjector(modelProvider);
    }

    @Override
    public void injectMembers(MyInstanceIDListenerService instance) {
        injectService(instance);
    }

    public void injectService(MyInstanceIDListenerService instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // provider.get() is called on each injection, so whether instances are shared depends
            // on the provider.
            instance.api = modelProvider.get();
        }
    }

}
