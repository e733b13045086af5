/*
 * Dagger factory for DrawPresenter that forwards every get() to
 * ProviderModule.provideDrawPresenter() and keeps no cached value.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.DrawPresenter;

public final class DrawPresenterFactory
implements Factory<DrawPresenter> {
    private final ProviderModule module;

    public DrawPresenterFactory(ProviderModule module) {
        // Enforced only when assertions are on; otherwise a null module fails in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<DrawPresenter> create(ProviderModule module) {
        return new DrawPresenterFactory(module);
    }

    public DrawPresenter provide() {
        // A null from the module is turned into a NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideDrawPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DrawPresenter get() {
        return this.provide();
    }
}
