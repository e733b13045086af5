/*
 * One-argument callback; being Serializable, lambdas targeting it can be serialized.
 */
package ru.gallarex.discount.utils;

import java.io.Serializable;

public interface Callback2<T> extends Serializable {
    void accept(T t);
}
