package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() returns a fresh g.i.b_2 from ModelModule. A null from provideModelHelper throws
 * NullPointerException.
 */
public final class ModelHelperFactory implements Factory<g.i.b_2> {
  private final ModelModule module;

  public ModelHelperFactory(ModelModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public g.i.b_2 get() {  
    return Preconditions.checkNotNull(module.provideModelHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<g.i.b_2> create(ModelModule module) {  
    return new ModelHelperFactory(module); 
  }
}
