package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.presenter.QuestionPresenter;

/**
 * Dagger factory for QuestionPresenter, separate from the QuestionsPresenter binding. get() asks
 * ProviderModule for a new QuestionPresenter every time and rejects null with a
 * NullPointerException.
 */
public final class QuestionPresenterFactory implements Factory<QuestionPresenter> {
  private final ProviderModule module;

  public QuestionPresenterFactory(ProviderModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public QuestionPresenter get() {
    return Preconditions.checkNotNull(
        module.provideQuestionPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<QuestionPresenter> create(ProviderModule module) {
    return new QuestionPresenterFactory(module);
  }
}
