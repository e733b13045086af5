/*
 * Creates the network interface and the two RxJava schedulers that AppComponentImpl injects into
 * ModelImpl. provideApiInterface delegates to ApiModule with a Context, provideUiScheduler returns
 * the Android main-thread scheduler and provideIoScheduler returns RxJava's I/O pool scheduler.
 */
package ru.gallarex.discount.di;

import android.content.Context;

import javax.inject.Named;
import javax.inject.Singleton;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import ru.gallarex.discount.model.api.ApiInterface;
import ru.gallarex.discount.model.api.ApiModule;

public class ServiceModule {

    @Singleton
    ApiInterface provideApiInterface(Context context) {
        return ApiModule.getApiInterface(context);
    }

    @Named(value = "UI_THREAD")
    @Singleton
    Scheduler provideUiScheduler(){
        return AndroidSchedulers.mainThread();
    };

    @Named(value = "IO_THREAD")
    @Singleton
    Scheduler provideIoScheduler(){
        return rx.schedulers.Schedulers.io();
    };
}
