/*
 * Exposes ProviderModule.provideUserInfoPresenter() as a Dagger Factory<UserInfoPresenter>,
 * calling the module on every get().
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.UserInfoPresenter;

public final class UserInfoPresenterFactory
implements Factory<UserInfoPresenter> {
    private final ProviderModule module;

    public UserInfoPresenterFactory(ProviderModule module) {
        // This check runs only with assertions enabled; otherwise a null module fails later, in
        // provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<UserInfoPresenter> create(ProviderModule module) {
        return new UserInfoPresenterFactory(module);
    }

    public UserInfoPresenter provide() {
        // A null from the module is rejected with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.provideUserInfoPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UserInfoPresenter get() {
        return this.provide();
    }
}
