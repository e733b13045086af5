/*
 * Dagger factory that turns ProviderModule.provideBonusPresenter() into a Factory<BonusPresenter>,
 * calling the module method again on each get() with no caching here.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.BonusPresenter;

public final class BonusPresenterFactory
implements Factory<BonusPresenter> {
    private final ProviderModule module;

    public BonusPresenterFactory(ProviderModule module) {
        // Checked only when Java assertions are enabled; otherwise a null module fails later, on
        // the first provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<BonusPresenter> create(ProviderModule module) {
        return new BonusPresenterFactory(module);
    }

    public BonusPresenter provide() {
        // A null from the module throws NullPointerException with this message instead of being
        // returned.
        return Preconditions.checkNotNull(this.module.provideBonusPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public BonusPresenter get() {
        return this.provide();
    }
}
