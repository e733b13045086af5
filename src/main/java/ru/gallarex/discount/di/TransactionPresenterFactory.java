/*
 * Dagger factory that delegates each get() to ProviderModule.provideTransactionPresenter(),
 * holding only the module reference.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.TransactionPresenter;

public final class TransactionPresenterFactory
implements Factory<TransactionPresenter> {
    private final ProviderModule module;

    public TransactionPresenterFactory(ProviderModule module) {
        // Active only with assertions enabled; a null module otherwise throws NullPointerException
        // inside provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<TransactionPresenter> create(ProviderModule module) {
        return new TransactionPresenterFactory(module);
    }

    public TransactionPresenter provide() {
        // Throws NullPointerException with this message when the module method returns null, so
        // callers never receive null.
        return Preconditions.checkNotNull(this.module.provideTransactionPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TransactionPresenter get() {
        return this.provide();
    }
}
