/*
 * Dagger Factory<SupportPresenter> that forwards each get() to
 * ProviderModule.provideSupportPresenter() and keeps no instance.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.SupportPresenter;

public final class SupportPresenterFactory
implements Factory<SupportPresenter> {
    private final ProviderModule module;

    public SupportPresenterFactory(ProviderModule module) {
        // Only effective with assertions enabled; otherwise a null module fails inside provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<SupportPresenter> create(ProviderModule module) {
        return new SupportPresenterFactory(module);
    }

    public SupportPresenter provide() {
        // A null from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideSupportPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SupportPresenter get() {
        return this.provide();
    }
}
