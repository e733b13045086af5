/*
 * Wraps ProviderModule.provideTransactionPresenter2() as a Dagger Factory; every get() calls the
 * module method anew and nothing is cached.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.TransactionPresenter2;

public final class TransactionPresenter2Factory
implements Factory<TransactionPresenter2> {
    private final ProviderModule module;

    public TransactionPresenter2Factory(ProviderModule module) {
        // Without assertions enabled this is skipped, and a null module only fails once provide()
        // calls it.
        assert (module != null);
        this.module = module;
    }

    public static Factory<TransactionPresenter2> create(ProviderModule module) {
        return new TransactionPresenter2Factory(module);
    }

    public TransactionPresenter2 provide() {
        // A null from the module becomes a NullPointerException with this message instead of a
        // returned null.
        return Preconditions.checkNotNull(this.module.provideTransactionPresenter2(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TransactionPresenter2 get() {
        return this.provide();
    }
}
