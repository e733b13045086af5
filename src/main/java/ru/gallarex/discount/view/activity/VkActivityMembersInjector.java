/*
 * Sets the authPresenter field of a VkActivity to a SocialAuthPresenter from the stored provider
 * on each injectMembers call.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.SocialAuthPresenter;

public final class VkActivityMembersInjector implements MembersInjector<VkActivity> {
  private final Provider<SocialAuthPresenter> provider;

  public VkActivityMembersInjector(Provider<SocialAuthPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<VkActivity> create(Provider<SocialAuthPresenter> provider) {
    return new VkActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(VkActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // VkActivity declares this field with @Inject and package access, which is what allows this
    // direct assignment.
    instance.authPresenter = provider.get();
  }
}
