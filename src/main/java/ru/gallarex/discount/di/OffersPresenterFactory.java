/*
 * Dagger Factory<OffersPresenter> that delegates each get() to
 * ProviderModule.provideOffersPresenter() and keeps no cached value.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.OffersPresenter;

public final class OffersPresenterFactory
implements Factory<OffersPresenter> {
    private final ProviderModule module;

    public OffersPresenterFactory(ProviderModule module) {
        // Effective only when assertions are enabled; otherwise a null module fails inside
        // provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<OffersPresenter> create(ProviderModule module) {
        return new OffersPresenterFactory(module);
    }

    public OffersPresenter provide() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideOffersPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OffersPresenter get() {
        return this.provide();
    }
}
