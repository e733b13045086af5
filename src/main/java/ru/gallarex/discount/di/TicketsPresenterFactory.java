/*
 * Supplies TicketsPresenter through ProviderModule.provideTicketsPresenter(), asking the module
 * again each time get() is called.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.TicketsPresenter;

public final class TicketsPresenterFactory
implements Factory<TicketsPresenter> {
    private final ProviderModule module;

    public TicketsPresenterFactory(ProviderModule module) {
        // Checked only when assertions are on; otherwise a null module fails at the first
        // provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<TicketsPresenter> create(ProviderModule module) {
        return new TicketsPresenterFactory(module);
    }

    public TicketsPresenter provide() {
        // Refuses a null from the module by throwing NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideTicketsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TicketsPresenter get() {
        return this.provide();
    }
}
