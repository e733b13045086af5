/*
 * Dagger factory for RegistrationPresenter that forwards every get() to
 * ProviderModule.provideRegistrationPresenter(), with no caching in this class.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.RegistrationPresenter;

public final class RegistrationPresenterFactory
implements Factory<RegistrationPresenter> {
    private final ProviderModule module;

    public RegistrationPresenterFactory(ProviderModule module) {
        // Enforced only when assertions are enabled; otherwise a null module fails later, in
        // provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<RegistrationPresenter> create(ProviderModule module) {
        return new RegistrationPresenterFactory(module);
    }

    public RegistrationPresenter provide() {
        // A null from the module throws NullPointerException with this message rather than being
        // handed out.
        return Preconditions.checkNotNull(this.module.provideRegistrationPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public RegistrationPresenter get() {
        return this.provide();
    }
}
