/*
 * Hands out ServiceModule's main-thread Scheduler from AndroidSchedulers on each get(), throwing
 * NullPointerException if the module returns null. AppComponentImpl caches it in DoubleCheck and
 * passes it, with the I/O scheduler, to the ModelImpl injector.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.Scheduler;

public final class UiSchedulerFactory implements Factory<Scheduler> {
  private final ServiceModule module;

  public UiSchedulerFactory(ServiceModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {  
    return Preconditions.checkNotNull(module.provideUiScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(ServiceModule module) {  
    return new UiSchedulerFactory(module); 
  }
}
