/*
 * Bridges ProviderModule.provideOperationHistoryPresenter() to Dagger's Factory interface; every
 * get() asks the module again and nothing is cached here.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.OperationHistoryPresenter;

public final class OperationHistoryPresenterFactory
implements Factory<OperationHistoryPresenter> {
    private final ProviderModule module;

    public OperationHistoryPresenterFactory(ProviderModule module) {
        // This check disappears when assertions are disabled, leaving provide() to fail with a
        // NullPointerException on a null module.
        assert (module != null);
        this.module = module;
    }

    public static Factory<OperationHistoryPresenter> create(ProviderModule module) {
        return new OperationHistoryPresenterFactory(module);
    }

    public OperationHistoryPresenter provide() {
        // Converts a null module result into a NullPointerException with this message instead of
        // returning it.
        return Preconditions.checkNotNull(this.module.provideOperationHistoryPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OperationHistoryPresenter get() {
        return this.provide();
    }
}
