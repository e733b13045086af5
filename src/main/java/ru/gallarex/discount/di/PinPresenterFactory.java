/*
 * Dagger factory that forwards each get() to ProviderModule.providePinPresenter(), holding only
 * the module.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.PinPresenter;

public final class PinPresenterFactory
implements Factory<PinPresenter> {
    private final ProviderModule module;

    public PinPresenterFactory(ProviderModule module) {
        // Only checked with assertions enabled; a null module otherwise fails in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<PinPresenter> create(ProviderModule module) {
        return new PinPresenterFactory(module);
    }

    public PinPresenter provide() {
        // A null from the module raises NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.providePinPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PinPresenter get() {
        return this.provide();
    }
}
