/*
 * Stand-in for Play services' DataBufferUtils.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    public static <T> ArrayList<T> freezeAndClose(AbstractDataBuffer<T> buffer) {
        ArrayList<T> result = new ArrayList<>(buffer.items);
        buffer.release();
        return result;
    }
}
