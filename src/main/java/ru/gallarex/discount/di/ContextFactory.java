/*
 * Supplies the Context from ContextModule.provideContext on each get(), throwing
 * NullPointerException with the fixed message when the module returns null. AppComponentImpl wraps
 * it in DoubleCheck, so the module is asked only once.
 */
package ru.gallarex.discount.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final ContextModule module;

  public ContextFactory(ContextModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ContextModule module) {  
    return new ContextFactory(module); 
  }
}
