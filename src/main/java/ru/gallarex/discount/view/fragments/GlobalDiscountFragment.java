/*
 * Shows the global discount screen inside the host activity: it inflates its own layout with the
 * theme gradient as background, then reconfigures the activity's toolbar and swaps the activity's
 * containers so the drawer container is visible and the main view pager is hidden.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.views.ToolbarController;

public class GlobalDiscountFragment extends Fragment {
    private CoordinatorLayout baseLayout;
    private AppCompatActivity activity;
    private android.support.design.widget.BottomNavigationView bottomNavigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_global_discount, container, false);
        // The host is cast to AppCompatActivity, so this fragment can only be attached to one; the
        // toolbar and both containers below are looked up in the activity, not in this fragment's
        // view.
        activity = (AppCompatActivity) getActivity();
        bottomNavigation = (android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        baseLayout = (CoordinatorLayout) v.findViewById(R.id.ac_global_discount_base_layout);
        baseLayout.setBackgroundResource(ThemeResources.getThemeGradient(activity));
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController controller = new ToolbarController(activity, toolbar);
        // The same ToolbarBar is configured by the other screens here, so this screen sets each
        // part explicitly: no title, a transparent right-button image and no category sort tab.
        controller.setTitle(null);
        controller.setRightButtonImage(R.drawable.bg_transparent);
        controller.hideCategorySortTab();
        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
