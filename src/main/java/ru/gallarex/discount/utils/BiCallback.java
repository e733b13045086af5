/*
 * Two-argument callback; being Serializable, lambdas targeting it can be serialized.
 */
package ru.gallarex.discount.utils;

import java.io.Serializable;

public interface BiCallback<S, T> extends Serializable {
    void accept(S s, T t);
}
