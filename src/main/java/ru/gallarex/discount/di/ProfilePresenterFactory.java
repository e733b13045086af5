/*
 * Dagger Factory<ProfilePresenter> that delegates each request to
 * ProviderModule.provideProfilePresenter() and caches nothing.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.ProfilePresenter;

public final class ProfilePresenterFactory
implements Factory<ProfilePresenter> {
    private final ProviderModule module;

    public ProfilePresenterFactory(ProviderModule module) {
        // Active only when assertions are enabled; otherwise a null module fails in provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<ProfilePresenter> create(ProviderModule module) {
        return new ProfilePresenterFactory(module);
    }

    public ProfilePresenter provide() {
        // Throws NullPointerException with this message if the module method returns null.
        return Preconditions.checkNotNull(this.module.provideProfilePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfilePresenter get() {
        return this.provide();
    }
}
