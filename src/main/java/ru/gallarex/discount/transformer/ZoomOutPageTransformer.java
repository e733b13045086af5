/*
 * Fades and shrinks ViewPager pages as they move away from the centre, hiding pages that are more
 * than one page width off screen.
 */
package ru.gallarex.discount.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View _view, float _position) {
        int pageWidth = _view.getWidth();
        int pageHeight = _view.getHeight();

        if (_position < -1) {
            _view.setAlpha(0);
        } else if (_position <= 1) {
            // The scale never drops below 0.85; at position 0.1 it is 0.9, and at 0.5 or beyond it
            // stays 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(_position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (_position < 0) {
                // Shifts the shrunken page back toward the centre on whichever side it sits.
                _view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                _view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            _view.setScaleX(scaleFactor);
            _view.setScaleY(scaleFactor);
            // Maps scale 0.85 to 1 linearly onto alpha 0.5 to 1; scale 0.9 gives about 0.667.
            _view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            _view.setAlpha(0);
        }
    }
}
