/*
 * Fills the presenter field of MyQuestionsFragment for Dagger, taking a QuestionsPresenter from
 * the provider on each injectMembers call.
 */
package ru.gallarex.discount.view.fragments;

import javax.inject.Provider;

import dagger.MembersInjector;
import ru.gallarex.discount.presenter.QuestionsPresenter;

public final class MyQuestionsFragmentMembersInjector implements MembersInjector<MyQuestionsFragment> {
  private final Provider<QuestionsPresenter> presenterProvider;

  public MyQuestionsFragmentMembersInjector(Provider<QuestionsPresenter> presenterProvider) {  
    // This null check runs only when Java assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MyQuestionsFragment> create(Provider<QuestionsPresenter> presenterProvider) {  
      return new MyQuestionsFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MyQuestionsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, so the fragment's presenter field must stay
    // non-private and this class must stay in the same package.
    instance.presenter = presenterProvider.get();
  }
}
