/*
 * Dagger MembersInjector that fills a ModelImpl's apiInterface, uiThread and ioThread fields from
 * three providers. The ModelImpl constructor's inject call depends on this assignment.
 */
package ru.gallarex.discount.model;

import dagger.MembersInjector;

import rx.Scheduler;

import javax.inject.Provider;

import ru.gallarex.discount.model.api.ApiInterface;

public final class ModelImpl_MembersInjector implements MembersInjector<ModelImpl> {
  private final Provider<ApiInterface> apiInterfaceProvider;
  private final Provider<Scheduler> uiThreadProvider;
  private final Provider<Scheduler> ioThreadProvider;

  /**
   * Parameter order is api, then UI, then IO. Both scheduler providers share one type, so swapped
   * arguments would compile and send work to the wrong scheduler.
   */
  public ModelImpl_MembersInjector(Provider<ApiInterface> apiInterfaceProvider, Provider<Scheduler> uiThreadProvider, Provider<Scheduler> ioThreadProvider) {  
    // These asserts run only when JVM assertions are enabled; otherwise a null provider fails
    // later, at injection time.
    assert apiInterfaceProvider != null;
    this.apiInterfaceProvider = apiInterfaceProvider;
    assert uiThreadProvider != null;
    this.uiThreadProvider = uiThreadProvider;
    assert ioThreadProvider != null;
    this.ioThreadProvider = ioThreadProvider;
  }

  @Override
  public void injectMembers(ModelImpl instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection, so whether instances are shared between ModelImpl objects
    // depends on the providers.
    instance.apiInterface = apiInterfaceProvider.get();
    instance.uiThread = uiThreadProvider.get();
    instance.ioThread = ioThreadProvider.get();
  }

  public static MembersInjector<ModelImpl> create(Provider<ApiInterface> apiInterfaceProvider, Provider<Scheduler> uiThreadProvider, Provider<Scheduler> ioThreadProvider) {  
      return new ModelImpl_MembersInjector(apiInterfaceProvider, uiThreadProvider, ioThreadProvider);
  }

  /**
   * The static helpers set one field each. They skip the null check on the instance that
   * injectMembers performs.
   */
  public static void injectApiInterface(ModelImpl instance, Provider<ApiInterface> apiInterfaceProvider) {
    instance.apiInterface = apiInterfaceProvider.get();
  }

  public static void injectUiThread(ModelImpl instance, Provider<Scheduler> uiThreadProvider) {
    instance.uiThread = uiThreadProvider.get();
  }

  public static void injectIoThread(ModelImpl instance, Provider<Scheduler> ioThreadProvider) {
    instance.ioThread = ioThreadProvider.get();
  }
}
