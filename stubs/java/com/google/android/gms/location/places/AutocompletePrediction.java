/*
 * Stand-in for Play services' AutocompletePrediction: the typed text is the full and the primary
 * text; there is no secondary text and no place id.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String text;

    AutocompletePrediction(String text) {
        this.text = text;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return text;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return text;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return "";
    }

    public String getPlaceId() {
        return null;
    }
}
