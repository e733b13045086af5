/*
 * Stand-in for Play services' AbstractDataBuffer: a plain list of items.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataBuffer<T> {
    final List<T> items = new ArrayList<>();

    protected AbstractDataBuffer(List<T> items) {
        this.items.addAll(items);
    }

    public int getCount() {
        return items.size();
    }

    public void release() {
        items.clear();
    }
}
