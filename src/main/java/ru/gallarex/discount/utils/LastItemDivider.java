/*
 * Adds space, and optionally a drawn divider, after the last item of a RecyclerView that uses a
 * LinearLayoutManager. getItemOffsets reserves the space for the adapter's last position and
 * stores the layout orientation in a field. onDrawOver reads that field to choose between a strip
 * to the right of the last visible child and a strip below it. Drawing happens only while the
 * divider drawable is non-null.
 */
package ru.gallarex.discount.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LastItemDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    /**
     * Written by getItemOffsets and read by onDrawOver, so drawing follows the orientation seen in
     * the latest offset pass.
     */
    private int orientation;
    /**
     * When positive, this takes precedence over the drawable's intrinsic size.
     */
    private int dividerSize;

    public LastItemDivider(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        // Takes the last attached child, which is the last visible row and not necessarily the
        // adapter's last item.
        final View child = parent.getChildAt(parent.getChildCount() - 1);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int left = child.getRight() + params.rightMargin;
        final int right = left + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final View child = parent.getChildAt(parent.getChildCount() - 1);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                  RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int count = state.getItemCount(); // get the number of items in the list

        // The cast requires a LinearLayoutManager or a subclass of it. Example: 10 items in a
        // vertical list with dividerSize 24: only position 9 gets outRect.bottom = 24, and all
        // other items keep zero offsets.
        if (parent.getChildAdapterPosition(view) == count - 1) {
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                if (dividerSize > 0)
                    outRect.right = dividerSize;
                else if (divider != null)
                    outRect.right = divider.getIntrinsicWidth();
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                if (dividerSize > 0)
                    outRect.bottom = dividerSize;
                else if (divider != null)
                    outRect.bottom = divider.getIntrinsicHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        if (divider != null) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                drawVertical(canvas, parent);
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                drawHorizontal(canvas, parent);
            }
        }
    }
}
