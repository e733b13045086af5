/*
 * Delegates each get() to ModelModule.provideModel, which builds a new ModelImpl, and rejects null
 * with NullPointerException. Only the DoubleCheck wrapper in AppComponentImpl makes that Model a
 * single shared instance.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ru.gallarex.discount.model.Model;

public final class ModelFactory implements Factory<Model> {
  private final ModelModule module;

  public ModelFactory(ModelModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Model get() {  
    return Preconditions.checkNotNull(module.provideModel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Model> create(ModelModule module) {  
    return new ModelFactory(module); 
  }
}
