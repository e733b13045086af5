/*
 * Provides NewCompaniesPresenter to the graph by calling
 * ProviderModule.provideNewCompaniesPresenter() on every get(), with no caching in this class.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.NewCompaniesPresenter;

public final class NewCompaniesPresenterFactory
implements Factory<NewCompaniesPresenter> {
    private final ProviderModule module;

    public NewCompaniesPresenterFactory(ProviderModule module) {
        // Runs only with assertions on; otherwise a null module is only caught when provide()
        // calls it.
        assert (module != null);
        this.module = module;
    }

    public static Factory<NewCompaniesPresenter> create(ProviderModule module) {
        return new NewCompaniesPresenterFactory(module);
    }

    public NewCompaniesPresenter provide() {
        // The module must not return null; if it does, a NullPointerException with this message is
        // thrown.
        return Preconditions.checkNotNull(this.module.provideNewCompaniesPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NewCompaniesPresenter get() {
        return this.provide();
    }
}
