/*
 * Dagger members injector that, on each injectMembers call, takes a DiscountPresenter2 from its
 * Provider and stores it in the fragment's package-visible presenter field; create and the
 * constructor only wrap the provider.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;

import ru.gallarex.discount.presenter.DiscountPresenter2;

public final class DiscountFragmentInjector  implements MembersInjector<DiscountFragment> {

    private final Provider<DiscountPresenter2> presenterProvider;

    public DiscountFragmentInjector(Provider<DiscountPresenter2> presenterProvider) {

        assert presenterProvider != null;

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<DiscountFragment> create(Provider<DiscountPresenter2> discountFragmentPresenterProvider) {

        return new DiscountFragmentInjector(discountFragmentPresenterProvider);
    }

    @Override
    public void injectMembers(DiscountFragment instance) {

        // A null target fails at once with NullPointerException, before the provider is asked.
        if (instance == null) {

            throw new NullPointerException("Cannot inject members into a null reference");
        }

        instance.presenter = presenterProvider.get();
    }
}
