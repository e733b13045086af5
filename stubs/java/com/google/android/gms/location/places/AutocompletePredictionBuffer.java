/*
 * Stand-in for Play services' AutocompletePredictionBuffer.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.Collections;

public final class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(AutocompletePrediction prediction) {
        super(Collections.singletonList(prediction));
    }

    /**
     * Always 0 here, not the query's real status.
     */
    public Status getStatus() {
        return new Status(0);
    }
}
