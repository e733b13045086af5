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
     * Not marked Singleton, so every call makes a new g.i.b_2.
     */
    g.i.b_2 provideModelHelper(){
        return new g.i.b_2();
    }

}
