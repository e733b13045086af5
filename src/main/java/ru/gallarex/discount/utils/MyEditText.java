/*
 * Edit text that reports taps on its compound drawables to a DrawableClickListener. The
 * setCompoundDrawables override remembers all four drawables, and the set...CompoundDrawable
 * helpers install a left or right icon. onTouchEvent checks each ACTION_DOWN against the
 * drawables' bounds. A hit on the top or bottom drawable notifies the listener, and the field then
 * handles the touch as usual. A hit on the left or right drawable is tested against an enlarged
 * area; it notifies the listener and gives up the gesture.
 */
package ru.gallarex.discount.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {

    public interface DrawableClickListener {

        public static enum Side { TOP, BOTTOM, LEFT, RIGHT };

        public void onDrawableClick(Side target);
    }

    /**
     * Position of the most recent ACTION_DOWN, in view coordinates.
     */
    int lastX, lastY;

    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private Drawable rightDrawable;
    private Drawable leftDrawable;

    private Context context;

    private DrawableClickListener drawableClickListener;

    public MyEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
       this.context = context;
    }

    public MyEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {

        rightDrawable = null;
        bottomDrawable = null;
        leftDrawable = null;
        topDrawable = null;

        super.finalize();
    }

    public Drawable getDrawableLeft(){
        return leftDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getX();
            lastY = (int) event.getY();

            // Bottom is tested before top. After the listener call, a hit here still goes on to
            // the normal edit text handling.
            if (bottomDrawable != null && bottomDrawable.getBounds().contains(lastX, lastY)) {
                if (this.drawableClickListener != null)
                    this.drawableClickListener.onDrawableClick(DrawableClickListener.Side.BOTTOM);
                return super.onTouchEvent(event);
            }

            if (topDrawable != null && topDrawable.getBounds().contains(lastX, lastY)) {
                if (this.drawableClickListener != null)
                    this.drawableClickListener.onDrawableClick(DrawableClickListener.Side.TOP);
                return super.onTouchEvent(event);
            }

            if (leftDrawable != null) {
                // The hit area grows by 20dp on each side, 30dp above and 60dp below the icon's
                // bounds, so a near miss still counts.
                Rect bounds = new Rect(leftDrawable.getBounds().left - (int) AndroidUtils.dpToPx(20, context),
                        leftDrawable.getBounds().top - (int) AndroidUtils.dpToPx(30, context),
                        leftDrawable.getBounds().right + (int) AndroidUtils.dpToPx(20, context),
                        leftDrawable.getBounds().bottom + (int) AndroidUtils.dpToPx(60, context));

                // 13dp converted to pixels with rounding; at density 2 that is 26.
                int padding = (int) (13 * getResources().getDisplayMetrics().density + 0.5);

                int x = lastX;
                int y = lastY;

                // A touch outside the enlarged area is tried again 13dp up and to the left. At
                // density 2, (100, 80) becomes (74, 54), and a coordinate that would drop to 0 or
                // below keeps its original value.
                if (!bounds.contains(lastX, lastY)) {
                    int newX = lastX - padding;
                    int newY = lastY - padding;

                    if (newX <= 0) newX = lastX;
                    if (newY <= 0) newY = lastY;

                    x = newX;
                    y = newY;
                }

                if (bounds.contains(x, y) && this.drawableClickListener != null) {
                    this.drawableClickListener.onDrawableClick(DrawableClickListener.Side.LEFT);
                    // cancel the touch so the field itself does not react to it
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    // Returning false from ACTION_DOWN tells Android this view does not want the
                    // rest of the gesture.
                    return false;
                }
            }
            if (rightDrawable != null) {
                Rect bounds = new Rect(rightDrawable.getBounds().left - (int) AndroidUtils.dpToPx(20, context),
                        rightDrawable.getBounds().top - (int) AndroidUtils.dpToPx(30, context),
                        rightDrawable.getBounds().right + (int) AndroidUtils.dpToPx(20, context),
                        rightDrawable.getBounds().bottom + (int) AndroidUtils.dpToPx(60, context));

                // Raw pixels here, unlike the density-scaled padding used for the left drawable.
                int padding = 13;

                int x = lastX + padding;
                int y = lastY - padding;

                // The touch becomes a distance from the right edge, which is then checked against
                // the icon's bounds. Width 1000 and touch x 950 give 1000 - 963 = 37. When the
                // result is 0 or below, as with x 995 giving -8, 13 is added back to get 5.
                int viewWidth = getWidth() - x;

                x = viewWidth <= 0 ? viewWidth + padding : viewWidth;
                if (y <= 0) y = lastY;

                if (bounds.contains(x, y) && this.drawableClickListener != null) {
                    this.drawableClickListener.onDrawableClick(DrawableClickListener.Side.RIGHT);
                    // cancel the touch so the field itself does not react to it
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return false;
                }

                // A down event that misses the right icon still gets the normal handling.
                return super.onTouchEvent(event);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Remembers every drawable, null included, so that touches on it can be detected.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                     Drawable bottom) {

        leftDrawable = left;
        rightDrawable = right;
        topDrawable = top;
        bottomDrawable = bottom;

        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    public void setFocus(boolean state){
        // Both flags are set together, so false also blocks focus from a touch.
        setFocusable(state);
        setFocusableInTouchMode(state);
    }

    public void setLeftCompoundDrawable(int res){
        Drawable left = AndroidUtils.getThemeDrawable(context, res);
        if (left != null) {
            // ScaleDrawable.getDrawable() returns the wrapped drawable, so the bounds below are
            // set on left itself. 8dp comes off each dimension, which turns a 48px icon into 32px
            // at density 2.
            Drawable leftDrawable  = new ScaleDrawable(left, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight()).getDrawable();
            if (leftDrawable != null)
                leftDrawable.setBounds(0, 0, left.getIntrinsicWidth() - (int) AndroidUtils.dpToPx(8, context),
                        left.getIntrinsicHeight() - (int) AndroidUtils.dpToPx(8, context));
            // Null for the other sides clears them, both on screen and in the fields that
            // onTouchEvent reads.
            setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    public void setLeftCompoundDrawable(Drawable left){
        if (left != null) {
            Drawable leftDrawable  = new ScaleDrawable(left, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight()).getDrawable();
            if (leftDrawable != null)
                leftDrawable.setBounds(0, 0, left.getIntrinsicWidth() - (int) AndroidUtils.dpToPx(8, context),
                        left.getIntrinsicHeight() - (int) AndroidUtils.dpToPx(8, context));
            setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    public void setRightCompoundDrawable(int res){
        Drawable right = AndroidUtils.getThemeDrawable(context, res);
        if (right!= null) {
            Drawable rightDrawable  = new ScaleDrawable(right, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight()).getDrawable();
            if (rightDrawable != null)
                rightDrawable.setBounds(0, 0, right.getIntrinsicWidth() - (int) AndroidUtils.dpToPx(8, context),
                        right.getIntrinsicHeight() - (int) AndroidUtils.dpToPx(8, context));
            setCompoundDrawables(null, null, rightDrawable, null);
        }
    }

    public void setRightCompoundDrawable(Drawable right){
        if (right != null) {
            // Unlike the overload that takes a resource id, this one keeps the intrinsic size.
            // setCompoundDrawablesWithIntrinsicBounds passes the drawable on to
            // setCompoundDrawables, so the override still records it.
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                    new ScaleDrawable(right, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight()).getDrawable(), null);
        }
    }
}
