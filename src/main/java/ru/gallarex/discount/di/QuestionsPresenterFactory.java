/*
 * Wraps ProviderModule.provideQuestionsPresenter() as a Dagger Factory; each get() goes through
 * provide() to the module again.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.QuestionsPresenter;

public final class QuestionsPresenterFactory
implements Factory<QuestionsPresenter> {
    private final ProviderModule module;

    public QuestionsPresenterFactory(ProviderModule module) {
        // Checked only with assertions on; otherwise a null module is only noticed at the first
        // provide().
        assert (module != null);
        this.module = module;
    }

    public static Factory<QuestionsPresenter> create(ProviderModule module) {
        return new QuestionsPresenterFactory(module);
    }

    public QuestionsPresenter provide() {
        // A null from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(this.module.provideQuestionsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public QuestionsPresenter get() {
        return this.provide();
    }
}
