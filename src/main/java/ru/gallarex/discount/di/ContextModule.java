/*
 * Hands the Context given to its constructor to the graph as a singleton binding, so every
 * injection site receives that same object.
 */
package ru.gallarex.discount.di;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ContextModule {

    private Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }
}
