/*
 * Dagger members injector for DrawsAdapter that sets the adapter's package-visible
 * ticketsPresenter field from its Provider on each injectMembers call, and throws
 * NullPointerException for a null adapter.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import ru.gallarex.discount.presenter.TicketsPresenter;

public final class DrawsAdapterInjector implements MembersInjector<DrawsFragment.DrawsAdapter> {

    private final Provider<TicketsPresenter> presenterProvider;

    public DrawsAdapterInjector(Provider<TicketsPresenter> presenterProvider) {

        // The assert checks the provider only when the JVM runs with assertions enabled.
        assert presenterProvider != null;

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<DrawsFragment.DrawsAdapter> create(Provider<TicketsPresenter> presenterProvider) {

        return new DrawsAdapterInjector(presenterProvider);
    }

    @Override
    public void injectMembers(DrawsFragment.DrawsAdapter instance) {

        if (instance == null) {

            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.ticketsPresenter = presenterProvider.get();
    }
}
