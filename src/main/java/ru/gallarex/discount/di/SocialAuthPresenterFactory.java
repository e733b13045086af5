/*
 * Adapts ProviderModule.provideSocialAuthPresenter() to Dagger's Factory interface, calling the
 * module anew on every get().
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.SocialAuthPresenter;

public final class SocialAuthPresenterFactory
implements Factory<SocialAuthPresenter> {
    private final ProviderModule module;

    public SocialAuthPresenterFactory(ProviderModule module) {
        // Runs only with assertions enabled; without them a null module throws
        // NullPointerException at the first provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<SocialAuthPresenter> create(ProviderModule module) {
        return new SocialAuthPresenterFactory(module);
    }

    public SocialAuthPresenter provide() {
        // Converts a null module result into a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.provideSocialAuthPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SocialAuthPresenter get() {
        return this.provide();
    }
}
