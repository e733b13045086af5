/*
 * Sets HelpFragment's helpPresenter from the provider. injectMembers goes through injectFields,
 * which throws NullPointerException for a null fragment before calling get(). Every call takes a
 * new get() result.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.FaqPresenter;

public final class HelpFragmentMembersInjector implements dagger.MembersInjector<HelpFragment> {

    private final Provider<FaqPresenter> presenterProvider;

    public HelpFragmentMembersInjector(Provider<FaqPresenter> provider){
        // Checked only when Java assertions are enabled.
        assert provider != null;
        presenterProvider = provider;
    }

    public static dagger.MembersInjector<HelpFragment> create(Provider<FaqPresenter> presenter) {
        return new HelpFragmentMembersInjector(presenter);
    }

    public void injectFields(HelpFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.helpPresenter = presenterProvider.get();
    }

    @Override
    public void injectMembers(HelpFragment instance) {
        injectFields(instance);
    }
}
