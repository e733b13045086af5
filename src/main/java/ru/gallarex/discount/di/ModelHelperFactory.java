/*
 * Feeds the CompositeSubscription dependency of the BasePresenter and TicketsPresenter injectors
 * in AppComponentImpl. That component uses this factory without a caching wrapper, so the per-call
 * instance reaches every injection target directly.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() returns a fresh CompositeSubscription from ModelModule. A null from provideModelHelper throws
 * NullPointerException.
 */
public final class ModelHelperFactory implements Factory<rx.subscriptions.CompositeSubscription> {
  private final ModelModule module;

  public ModelHelperFactory(ModelModule module) {  
    // The assert runs only when JVM assertions are enabled; otherwise a null module is stored and
    // fails at the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public rx.subscriptions.CompositeSubscription get() {  
    return Preconditions.checkNotNull(module.provideModelHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<rx.subscriptions.CompositeSubscription> create(ModelModule module) {  
    return new ModelHelperFactory(module); 
  }
}
