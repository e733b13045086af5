/*
 * Sets the registrationPresenter field of an AcRegistration screen to a RegistrationPresenter
 * obtained from the provider stored at construction; create builds the same injector as the
 * constructor.
 */
package ru.gallarex.discount.view.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.gallarex.discount.presenter.RegistrationPresenter;

public final class AcRegistrationMembersInjector implements MembersInjector<AcRegistration> {
  private final Provider<RegistrationPresenter> provider;

  public AcRegistrationMembersInjector(Provider<RegistrationPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<AcRegistration> create(Provider<RegistrationPresenter> provider) {
    return new AcRegistrationMembersInjector(provider);
  }

  @Override
  public void injectMembers(AcRegistration instance) {
    // Null targets fail fast here with a message, before any presenter is requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.registrationPresenter = provider.get();
  }
}
