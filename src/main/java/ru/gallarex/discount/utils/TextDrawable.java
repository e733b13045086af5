/*
 * Drawable that paints a string using the theme's text appearance, so text can go wherever a
 * Drawable fits. The constructor reads size, typeface, style and color from the theme's
 * textAppearance and applies them through the same setters callers use. Setters that change how
 * big the text is rebuild a StaticLayout through updateLayout, and its size becomes the intrinsic
 * width and height. Colors come from a ColorStateList that is resolved again whenever the
 * drawable's state changes.
 */
package ru.gallarex.discount.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextDrawable extends Drawable {

    private static final int[] textAppearanceAttrs = new int[] {
            android.R.attr.textAppearance };
    /**
     * The constructor's switch reads getIndex results against this array's order: 0 is size, 1 is
     * typeface, 2 is style and 3 is color.
     */
    private static final int[] textStyleAttrs = new int[] {
            android.R.attr.textSize, android.R.attr.typeface,
            android.R.attr.textStyle, android.R.attr.textColor };

    private TextPaint paint;
    private StaticLayout layout;
    private Rect bounds;
    private Path textPath;
    private Alignment alignment = Alignment.ALIGN_NORMAL;
    private ColorStateList textColors;
    private CharSequence text = "";
    private Resources res;

    public TextDrawable(Context context) {
        res = context.getResources();
        bounds = new Rect();

        // Use some reasonable default values.
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = res.getDisplayMetrics().density;
        paint.setDither(true);

        int textPxSize = 15;
        Typeface typeface = null;
        int style = -1;
        int typefaceIndex = -1;
        ColorStateList textColor = null;

        // Try to find a text appearance.
        TypedArray t = context.getTheme().obtainStyledAttributes(textAppearanceAttrs);
        // -1 marks a theme with no textAppearance; the defaults of 15px and black text then stay.
        int ap = t.getResourceId(0, -1);
        t.recycle();

        TypedArray a = null;
        if (ap != -1)
            a = context.obtainStyledAttributes(ap, textStyleAttrs);

        if (a != null) {
            for (int i = 0; i < a.getIndexCount(); i++) {
                int attr = a.getIndex(i);

                switch (attr) {
                    case 0:
                        textPxSize = a.getDimensionPixelSize(attr, textPxSize);
                        break;
                    case 1:
                        typefaceIndex = a.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        style = a.getInt(attr, style);
                        break;
                    case 3:
                        textColor = a.getColorStateList(attr);
                        break;
                }
            }
            a.recycle();
        }

        if (textColor == null)
            textColor = ColorStateList.valueOf(0xff000000);

        // Set values after theme attributes are fetched
        setTextColor(textColor);
        setTextSizePx(textPxSize);

        // Typeface values 1 to 3 pick a built-in family. Any other value, including the default
        // -1, leaves the family null, so the paint's default is used.
        switch (typefaceIndex) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
        }
        setTypeface(typeface, style);
    }

    private void updateLayout() {
        if (textPath != null) {
            // Text drawn along a path has no layout, so the bounds are emptied and the intrinsic
            // size reports -1.
            layout = null;
            bounds.setEmpty();
        } else {
            // The layout is exactly as wide as the text's desired width, so the text stays on one
            // line unless it contains line breaks.
            float textWidth = (float) Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, (int) textWidth, alignment, 1.0f, 0, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private void setTextSizePx(float textPxSize) {
        if (textPxSize != paint.getTextSize()) {
            paint.setTextSize(textPxSize);
            updateLayout();
        }
    }

    private boolean updateColorForState(int[] stateSet) {
        // White is the fallback when the list has no color for this state. True means the paint
        // color changed and the drawable should be redrawn.
        int newColor = textColors.getColorForState(stateSet, 0xffffffff);
        if (paint.getColor() != newColor) {
            paint.setColor(newColor);
            return true;
        }
        return false;
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList stateList) {
        textColors = stateList;
        // Before any state is set, getState() is empty, so the list's default color applies first.
        updateColorForState(getState());
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    public void setTypeface(Typeface family, int style) {
        // For example, take a serif family with BOLD_ITALIC where the created typeface only
        // supports bold. need is then 2, so the text gets a -0.25 skew to fake italic and no fake
        // bold.
        if (style > 0) {
            // If family is null, NORMAL is assumed.
            Typeface typeface = family == null ? Typeface.defaultFromStyle(style)
                    : Typeface.create(family, style);
            setTypeface(typeface);

            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(family);

        }
    }


    public void setText(CharSequence text) {
        // Null becomes empty text, so the layout and draw never see null.
        this.text = text == null ? "" : text;
        updateLayout();
    }


    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        int saveCount = canvas.save();
        // The layout draws from its own origin, so the canvas is moved to the bounds' corner and
        // restored afterwards.
        canvas.translate(bounds.left, bounds.top);
        if (textPath == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Once bounds are assigned, the intrinsic size reports them instead of the layout's size,
        // until updateLayout runs again.
        this.bounds.set(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return updateColorForState(stateSet);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the paint changes, and the new alpha shows on the next draw.
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }

}
