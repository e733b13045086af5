/*
 * Exposes ProviderModule.provideRatingsListPresenter() as a Dagger Factory<RatingsListPresenter>,
 * calling the module method again on each get().
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.RatingsListPresenter;

public final class RatingsListPresenterFactory
implements Factory<RatingsListPresenter> {
    private final ProviderModule module;

    public RatingsListPresenterFactory(ProviderModule module) {
        // This assertion only runs when assertions are enabled; a null module otherwise fails with
        // a NullPointerException in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<RatingsListPresenter> create(ProviderModule module) {
        return new RatingsListPresenterFactory(module);
    }

    public RatingsListPresenter provide() {
        // Null results from the module are refused with a NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(this.module.provideRatingsListPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RatingsListPresenter get() {
        return this.provide();
    }
}
