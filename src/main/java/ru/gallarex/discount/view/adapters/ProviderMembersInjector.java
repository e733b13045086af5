/*
 * Injects a DiscountPresenter from a provider into the categoriesLoader field of a
 * CategoriesAdapter, using the shape of a Dagger members injector.
 */
package ru.gallarex.discount.view.adapters;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.DiscountPresenter;

public final class ProviderMembersInjector implements MembersInjector {
    private final Provider<DiscountPresenter> presenterProvider;

    public ProviderMembersInjector(Provider<DiscountPresenter> presenterProvider) {
        // Only checked when Java assertions are enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    /**
     * Returns the raw-typed injector under the CategoriesAdapter type, which is an unchecked
     * conversion.
     */
    public static MembersInjector<CategoriesAdapter> create(Provider<DiscountPresenter> presenterProvider) {
        return new ProviderMembersInjector(presenterProvider);
    }

    public void injectFields(CategoriesAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Calls get on the provider every time, so each injection receives whatever instance
            // the provider supplies.
            instance.categoriesLoader = presenterProvider.get();
        }
    }

    @Override
    public void injectMembers(Object instance) {
        // Any object other than a CategoriesAdapter makes this cast throw ClassCastException.
        injectFields((CategoriesAdapter) instance);
    }
}
