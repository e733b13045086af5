/*
 * A Dagger Factory for FriendAdapter: get builds a new adapter with a Context from the provider
 * and passes it through the members injector before returning it. create is a static shortcut for
 * the constructor.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FriendAdapterFactory implements Factory<FriendAdapter> {
    private final MembersInjector<FriendAdapter> membersInjector;
    private final Provider<Context> contextProvider;

    public FriendAdapterFactory(
            MembersInjector<FriendAdapter> membersInjector,
            Provider<Context> contextProvider) {
        // These checks run only when assertions are enabled; without them a null argument is
        // stored as is.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public FriendAdapter get() {
        // Each call builds a new adapter and returns the instance that injectMembers hands back
        // after running membersInjector on it.
        return MembersInjectors.injectMembers(
                membersInjector, new FriendAdapter(contextProvider.get()));
    }

    public static Factory<FriendAdapter> create(
            MembersInjector<FriendAdapter> membersInjector,
            Provider<Context> contextProvider) {
        return new FriendAdapterFactory(membersInjector, contextProvider);
    }
}
