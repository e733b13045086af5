package ru.gallarex.discount.model;

import b.a_2;

import g.g_2;

import javax.inject.Provider;

import ru.gallarex.discount.model.api.ApiInterface;

/**
 * Fills the three injected fields of ModelImpl from their providers.
 */
public final class ModelImpl_MembersInjector implements a_2<ModelImpl> {
  private final Provider<ApiInterface> apiInterfaceProvider;
  private final Provider<g_2> uiThreadProvider;
  private final Provider<g_2> ioThreadProvider;

  public ModelImpl_MembersInjector(Provider<ApiInterface> apiInterfaceProvider, Provider<g_2> uiThreadProvider, Provider<g_2> ioThreadProvider) {  
    // These assertions run only when the JVM has assertions enabled. Otherwise a null provider is
    // accepted and fails later in injectMembers.
    assert apiInterfaceProvider != null;
    this.apiInterfaceProvider = apiInterfaceProvider;
    assert uiThreadProvider != null;
    this.uiThreadProvider = uiThreadProvider;
    assert ioThreadProvider != null;
    this.ioThreadProvider = ioThreadProvider;
  }

  @Override
  public void injectMembers(ModelImpl instance) {
    // Fails fast with a clear message instead of a bare dereference on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiInterface = apiInterfaceProvider.get();
    instance.uiThread = uiThreadProvider.get();
    instance.ioThread = ioThreadProvider.get();
  }

  public static a_2<ModelImpl> create(Provider<ApiInterface> apiInterfaceProvider, Provider<g_2> uiThreadProvider, Provider<g_2> ioThreadProvider) {  
      return new ModelImpl_MembersInjector(apiInterfaceProvider, uiThreadProvider, ioThreadProvider);
  }

  /**
   * These static injectors set one field each and skip the null check on instance.
   */
  public static void injectApiInterface(ModelImpl instance, Provider<ApiInterface> apiInterfaceProvider) {
    instance.apiInterface = apiInterfaceProvider.get();
  }

  public static void injectUiThread(ModelImpl instance, Provider<g_2> uiThreadProvider) {
    instance.uiThread = uiThreadProvider.get();
  }

  public static void injectIoThread(ModelImpl instance, Provider<g_2> ioThreadProvider) {
    instance.ioThread = ioThreadProvider.get();
  }
}
