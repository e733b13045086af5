/*
 * Adapts ServiceModule.provideApiInterface to a Dagger Factory. Each get() pulls a Context from
 * the supplied provider, passes it to the module and rejects a null result. Caching is left to
 * AppComponentImpl, which wraps this factory in DoubleCheck.
 */
package ru.gallarex.discount.di;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.model.api.ApiInterface;

public final class ApiInterfaceFactory implements Factory<ApiInterface> {
  private final ServiceModule module;

  private final Provider<Context> contextProvider;

  public ApiInterfaceFactory(ServiceModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiInterface get() {  
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(module.provideApiInterface(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiInterface> create(ServiceModule module, Provider<Context> contextProvider) {  
    return new ApiInterfaceFactory(module, contextProvider); 
  }
}
