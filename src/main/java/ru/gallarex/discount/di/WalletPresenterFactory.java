/*
 * Provides WalletPresenter to the graph by forwarding each get() to
 * ProviderModule.provideWalletPresenter(), with no caching here.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.WalletPresenter;

public final class WalletPresenterFactory
implements Factory<WalletPresenter> {
    private final ProviderModule module;

    public WalletPresenterFactory(ProviderModule module) {
        // Only checked when assertions are enabled; a null module otherwise fails in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<WalletPresenter> create(ProviderModule module) {
        return new WalletPresenterFactory(module);
    }

    public WalletPresenter provide() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideWalletPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WalletPresenter get() {
        return this.provide();
    }
}
