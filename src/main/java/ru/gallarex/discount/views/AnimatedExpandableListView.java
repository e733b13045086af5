/*
 * Extends ExpandableListView with named expand and collapse helpers, and supplies an abstract
 * adapter base whose children come from getRealChildView and getRealChildrenCount. The standard
 * getChildView and getChildrenCount calls forward to those methods unchanged.
 */
package ru.gallarex.discount.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups open and close with their children scrolled into view.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupAnimated(int groupPosition) {
        // Passes true as the animate argument of ExpandableListView.expandGroup; the result is
        // false when the group was already expanded.
        return expandGroup(groupPosition, true);
    }

    public boolean collapseGroupAnimated(int groupPosition) {
        // Delegates to the plain collapseGroup, which takes no animate argument.
        return collapseGroup(groupPosition);
    }

    /**
     * Subclasses supply the children through getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * The list calls this standard method and it forwards all arguments to getRealChildView,
         * so subclasses override only the real method.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Forwarding keeps the count the list sees equal to the subclass's
            // getRealChildrenCount.
            return getRealChildrenCount(groupPosition);
        }
    }
}
