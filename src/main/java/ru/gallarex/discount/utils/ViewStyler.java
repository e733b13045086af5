/*
 * Walks a view tree depth-first and sets the typeface on each TextView it reaches. applyTypeface
 * and applyStyle are aliases that call applyFont.
 */
package ru.gallarex.discount.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one typeface on every TextView (buttons and edit fields included) inside a view tree.
 */
public class ViewStyler {

    public static void applyFont(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Groups are checked first and recursed into; only leaf TextViews are styled, and the
            // root itself, always a ViewGroup, never is.
            if (child instanceof ViewGroup) {
                applyFont((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }

    /**
     * Same as applyFont; kept as a second name for the same traversal.
     */
    public static void applyTypeface(ViewGroup root, Typeface typeface) {
        applyFont(root, typeface);
    }

    public static void applyStyle(ViewGroup root, Typeface typeface) {
        applyFont(root, typeface);
    }
}
