/*
 * Supplies InviteFriendFragment's inviteFriendPresenter. injectMembers calls injectFields, which
 * rejects a null fragment with NullPointerException and otherwise assigns one get() result from
 * the provider.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.UserInfoPresenter;

public final class InviteFriendFragmentMembersInjector implements dagger.MembersInjector<InviteFriendFragment> {

    private final Provider<UserInfoPresenter> presenterProvider;

    public InviteFriendFragmentMembersInjector(Provider<UserInfoPresenter> provider){
        // Evaluated only when Java assertions are enabled, so otherwise a null provider is not
        // caught until get() is called.
        assert provider != null;
        presenterProvider = provider;
    }

    public static dagger.MembersInjector<InviteFriendFragment> create(Provider<UserInfoPresenter> presenterProvider){
        return new InviteFriendFragmentMembersInjector(presenterProvider);
    }

    public void injectFields(InviteFriendFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.inviteFriendPresenter = presenterProvider.get();
    }

    @Override
    public void injectMembers(InviteFriendFragment instance) {
        injectFields(instance);
    }
}
