/*
 * Dagger factory that forwards each get() to ProviderModule.provideFriendsPresenter(); this class
 * stores only the module.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.FriendsPresenter;

public final class FriendsPresenterFactory
implements Factory<FriendsPresenter> {
    private final ProviderModule module;

    public FriendsPresenterFactory(ProviderModule module) {
        // Skipped unless assertions are enabled, so a null module shows up later as a
        // NullPointerException from provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<FriendsPresenter> create(ProviderModule module) {
        return new FriendsPresenterFactory(module);
    }

    public FriendsPresenter provide() {
        // Rejects a null from the module with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.provideFriendsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public FriendsPresenter get() {
        return this.provide();
    }
}
