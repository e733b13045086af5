/*
 * Sets DrawerController's injected field. create wraps a Provider of DrawerPresenter, and
 * injectMembers fetches a presenter from it and assigns the presenter to userInfoLoader.
 */
package ru.gallarex.discount.views.drawer;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.DrawerPresenter;

public final class DrawerController_MembersInjector implements MembersInjector<DrawerController> {
  private final Provider<DrawerPresenter> provider;

  public DrawerController_MembersInjector(Provider<DrawerPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<DrawerController> create(Provider<DrawerPresenter> provider) {  
    return new DrawerController_MembersInjector(provider);
  }

  @Override
  public void injectMembers(DrawerController instance) {
    // A null target is rejected with an exception before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userInfoLoader = provider.get();
  }

}
