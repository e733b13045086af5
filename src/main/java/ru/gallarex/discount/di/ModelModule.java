package ru.gallarex.discount.di;

import javax.inject.Singleton;

import ru.gallarex.discount.model.Model;
import ru.gallarex.discount.model.ModelImpl;

public class ModelModule {

    @Singleton
    Model provideModel(){
        return new ModelImpl();
    }

    /**
     * Not marked Singleton, so every call makes a new CompositeSubscription.
     */
    rx.subscriptions.CompositeSubscription provideModelHelper(){
        return new rx.subscriptions.CompositeSubscription();
    }

}
