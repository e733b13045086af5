/*
 * Adds touch reporting to a Google Maps SupportMapFragment. After the map view is built, a
 * transparent full-size TouchFrameLayout is added as its last child, on top of the map. That
 * layout calls the registered TouchListener on the down and up events it receives, then passes
 * them on. setTouchListener must be called before the user can touch the map, because the listener
 * is called without a null check.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouch();
    }

    private TouchListener touchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, parent, savedInstanceState);
        // Transparent overlay on top of the map that reports touches to the listener
        TouchFrameLayout f = new TouchFrameLayout(getActivity());
        f.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent));
        // The overlay is added only when super returned a view, and the cast requires that view to
        // be a ViewGroup.
        if (v != null) {
            ((ViewGroup) v).addView(f, new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return v;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public class TouchFrameLayout extends FrameLayout {

        public TouchFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    touchListener.onTouch();
                    break;
            }
            // The empty, non-clickable overlay does not consume the event, so it still reaches the
            // map beneath.
            return super.dispatchTouchEvent(event);
        }
    }
}
