/*
 * Supplies ProfilePresenter2 to the graph through ProviderModule.provideProfilePresenter2(),
 * calling it anew on every get().
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.ProfilePresenter2;

public final class ProfilePresenter2Factory
implements Factory<ProfilePresenter2> {
    private final ProviderModule module;

    public ProfilePresenter2Factory(ProviderModule module) {
        // Without assertions enabled, a null module passes here and fails only when provide()
        // runs.
        assert (module != null);
        this.module = module;
    }

    public static Factory<ProfilePresenter2> create(ProviderModule module) {
        return new ProfilePresenter2Factory(module);
    }

    public ProfilePresenter2 provide() {
        // Refuses a null from the module by throwing NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideProfilePresenter2(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfilePresenter2 get() {
        return this.provide();
    }
}
