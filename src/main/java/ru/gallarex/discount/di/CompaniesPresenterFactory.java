/*
 * Supplies CompaniesPresenter to the Dagger graph by forwarding each get() to
 * ProviderModule.provideCompaniesPresenter(), holding no instance itself.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.CompaniesPresenter;

public final class CompaniesPresenterFactory
implements Factory<CompaniesPresenter> {
    private final ProviderModule module;

    public CompaniesPresenterFactory(ProviderModule module) {
        // Without assertions enabled this check is skipped, and a null module is only noticed when
        // provide() dereferences it.
        assert (module != null);
        this.module = module;
    }

    public static Factory<CompaniesPresenter> create(ProviderModule module) {
        return new CompaniesPresenterFactory(module);
    }

    public CompaniesPresenter provide() {
        // Throws NullPointerException with this message when the module method returns null.
        return Preconditions.checkNotNull(this.module.provideCompaniesPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public CompaniesPresenter get() {
        return this.provide();
    }
}
