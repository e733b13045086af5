/*
 * Fills FriendListFragment's two injected fields. injectMembers delegates to injectFields, which
 * rejects a null target and then takes one presenter and one adapter from the providers on each
 * call.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.FriendsPresenter;
import ru.gallarex.discount.view.adapters.FriendAdapter;

public final class FriendListFragmentMembersInjector implements dagger.MembersInjector<FriendListFragment> {

    private final Provider<FriendsPresenter> presenterProvider;
    private final Provider<FriendAdapter> adapterProvider;

    public FriendListFragmentMembersInjector(Provider<FriendsPresenter> presenterProvider, Provider<FriendAdapter> adapterProvider) {
        // These asserts run only when Java assertions are enabled. Otherwise null providers are
        // stored and fail later at get().
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    public static dagger.MembersInjector<FriendListFragment> create(Provider<FriendsPresenter> presenter, Provider<FriendAdapter> adapter) {
        return new FriendListFragmentMembersInjector(presenter, adapter);
    }

    public void injectFields(FriendListFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Direct assignment works because the fragment's fields are package-private and this class
        // shares its package.
        instance.friendPresenter = presenterProvider.get();
        instance.friendsAdapter = adapterProvider.get();
    }

    @Override
    public void injectMembers(FriendListFragment instance) {
        injectFields(instance);
    }

}
