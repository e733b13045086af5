/*
 * Dagger members injector that fills DrawsFragment.drawsPresenter from its Provider each time
 * injectMembers runs, and throws NullPointerException for a null fragment.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import ru.gallarex.discount.presenter.DrawsPresenter;

public final class DrawsFragmentInjector implements MembersInjector<DrawsFragment> {

    private final Provider<DrawsPresenter> presenterProvider;

    public DrawsFragmentInjector(Provider<DrawsPresenter> presenterProvider) {

        assert presenterProvider != null;

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<DrawsFragment> create(Provider<DrawsPresenter> presenterProvider) {

        return new DrawsFragmentInjector(presenterProvider);
    }

    @Override
    public void injectMembers(DrawsFragment instance) {

        if (instance == null) {

            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // get is called once per injection, so the provider's scope decides whether fragments
        // share one presenter.
        instance.drawsPresenter = presenterProvider.get();
    }
}
