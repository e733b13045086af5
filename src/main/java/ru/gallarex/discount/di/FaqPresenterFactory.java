/*
 * Exposes ProviderModule.provideFaqPresenter() as a Dagger Factory<FaqPresenter>, asking the
 * module again on each get().
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.FaqPresenter;

public final class FaqPresenterFactory
implements Factory<FaqPresenter> {
    private final ProviderModule module;

    public FaqPresenterFactory(ProviderModule module) {
        // Active only with assertions enabled; without them a null module fails in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<FaqPresenter> create(ProviderModule module) {
        return new FaqPresenterFactory(module);
    }

    public FaqPresenter provide() {
        // A null module result throws NullPointerException with this message rather than reaching
        // callers.
        return Preconditions.checkNotNull(this.module.provideFaqPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public FaqPresenter get() {
        return this.provide();
    }
}
