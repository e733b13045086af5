/*
 * Adapts ProviderModule.provideCategoriesPresenter() to Dagger's Factory interface; every get()
 * goes through provide(), which asks the module again.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CategoriesPresenter;

public final class CategoriesPresenterFactory
implements Factory<CategoriesPresenter> {
    private final ProviderModule module;

    public CategoriesPresenterFactory(ProviderModule module) {
        // This assertion runs only with assertions enabled; without them a null module surfaces as
        // a NullPointerException on the first provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<CategoriesPresenter> create(ProviderModule module) {
        return new CategoriesPresenterFactory(module);
    }

    public CategoriesPresenter provide() {
        // Null results are refused here, throwing NullPointerException with the given message.
        return Preconditions.checkNotNull(this.module.provideCategoriesPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CategoriesPresenter get() {
        return this.provide();
    }
}
