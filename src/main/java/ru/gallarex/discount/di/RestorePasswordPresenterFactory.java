/*
 * Provides RestorePasswordPresenter to the graph by delegating each get() to
 * ProviderModule.provideRestorePasswordPresenter(); this class stores only the module.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.RestorePasswordPresenter;

public final class RestorePasswordPresenterFactory
implements Factory<RestorePasswordPresenter> {
    private final ProviderModule module;

    public RestorePasswordPresenterFactory(ProviderModule module) {
        // Skipped when assertions are disabled, so a null module is caught only when provide()
        // dereferences it.
        assert (module != null);
        this.module = module;
    }

    public static Factory<RestorePasswordPresenter> create(ProviderModule module) {
        return new RestorePasswordPresenterFactory(module);
    }

    public RestorePasswordPresenter provide() {
        // The module result must be non-null, or a NullPointerException with this message is
        // thrown.
        return Preconditions.checkNotNull(this.module.provideRestorePasswordPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RestorePasswordPresenter get() {
        return this.provide();
    }
}
