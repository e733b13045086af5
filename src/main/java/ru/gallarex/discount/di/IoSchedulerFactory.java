/*
 * Hands out ServiceModule's I/O Scheduler, RxJava's Schedulers.io(), on each get(), and throws
 * NullPointerException if the module returns null. AppComponentImpl caches it through DoubleCheck
 * and passes it to the ModelImpl injector.
 */
package ru.gallarex.discount.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.Scheduler;

public final class IoSchedulerFactory implements Factory<Scheduler> {
  private final ServiceModule module;

  public IoSchedulerFactory(ServiceModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Scheduler get() {  
    return Preconditions.checkNotNull(module.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scheduler> create(ServiceModule module) {  
    return new IoSchedulerFactory(module); 
  }
}
