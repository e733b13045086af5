/*
 * Wraps ProviderModule.provideDiscountPresenter() as a Dagger Factory; get() and provide() both
 * call the module method anew each time.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.DiscountPresenter;

public final class DiscountPresenterFactory
implements Factory<DiscountPresenter> {
    private final ProviderModule module;

    public DiscountPresenterFactory(ProviderModule module) {
        // Only effective with assertions enabled; otherwise a null module throws
        // NullPointerException at the first provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<DiscountPresenter> create(ProviderModule module) {
        return new DiscountPresenterFactory(module);
    }

    public DiscountPresenter provide() {
        // A null from the module becomes a NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.module.provideDiscountPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DiscountPresenter get() {
        return this.provide();
    }
}
