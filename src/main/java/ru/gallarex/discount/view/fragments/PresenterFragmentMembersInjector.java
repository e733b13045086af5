/*
 * Fills the presenter field of AskQuestionFragment for Dagger, taking a QuestionPresenter from the
 * provider on each injectMembers call.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.QuestionPresenter;

public final class PresenterFragmentMembersInjector implements MembersInjector<AskQuestionFragment> {
  private final Provider<QuestionPresenter> presenterProvider;

  public PresenterFragmentMembersInjector(Provider<QuestionPresenter> presenterProvider) {  
    // This null check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AskQuestionFragment> create(Provider<QuestionPresenter> presenterProvider) {  
      return new PresenterFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AskQuestionFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the target's presenter field directly, so that field must stay visible to this
    // package.
    instance.presenter = presenterProvider.get();
  }
}
