/*
 * Shows one company in two swipeable tabs: an about page from CompanyFragment and an events page
 * from DiscountFragment, linked to a tab strip in the toolbar. newIntent packs the company id,
 * event id, category and name as extras. onCreate reads them back to build both fragments and set
 * the toolbar title. Back steps from the events tab to the about tab before leaving the screen.
 * The activity also wires the drawer, bottom navigation and badges, and forwards activity results
 * to the about fragment.
 */
package ru.gallarex.discount.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.Analytics;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.fragments.CompanyFragment;
import ru.gallarex.discount.view.fragments.DiscountFragment;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

public class AcCompany extends BaseActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private CoordinatorLayout coordinatorLayout;
    private NavigationView navigationView;

    private CompanyFragment aboutFragment;
    private DiscountFragment eventsFragment;
    private PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private DrawerController navigationDrawer;
    private View toolbarDivider;
    private View bottomDivider;


    /**
     * The event id travels under the key discount.companyId, which onCreate reads back as
     * eventsId. A nonzero value opens the events tab first.
     */
    public static Intent newIntent(Context context, int companyId, String category, int eventId, String companyName, long flag) {
        Intent intent = new Intent(context, AcCompany.class);
        intent.putExtra("company.companyId", companyId);
        intent.putExtra("discount.companyId", eventId);
        intent.putExtra("company.category.name", category);
        intent.putExtra("company.name", companyName);
        intent.putExtra("company.flag", flag);
        return intent;
    }

    /**
     * Serves the list passed in, in order: position 0 is the about fragment and position 1 the
     * events fragment, with titles in the same order. getCount is fixed at 2, so the list must
     * hold at least two fragments.
     */
    private class CompanyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Titles are read from the outer activity's resources when the adapter is built.
         */
        private String titles[] = new String[]{AcCompany.this.getString(R.string.about_company),
                AcCompany.this.getString(R.string.event)};
        private List<Fragment> fragments;

        CompanyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onBackPressed() {
        // At the first tab, Back leaves the activity. From the events tab it moves one tab left,
        // so item 1 becomes 0.
        if (viewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_company);
        toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        viewPager = (ViewPager) findViewById(R.id.AcCompanyPager);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.CompanyMainLayout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        coordinatorLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        ViewStyler.applyFont(coordinatorLayout, DsPlusApp.regularFont);

        toolbarDivider = findViewById(R.id.toolbarLining);
        toolbarDivider.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomDivider = findViewById(R.id.bottomViewLining);
        bottomDivider.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomDivider.setAlpha(0.85f);

        // Ids stay 0 when an extra is missing. A 0 event id keeps the about tab open, and
        // analytics then get company id 0.
        int companyId = 0, eventsId = 0;
        String category = "", name = "";
        new ArrayList<>();
        if (getIntent() != null) {
            companyId = getIntent().getIntExtra("company.companyId", 0);
            category = getIntent().getStringExtra("company.category.name");
            eventsId = getIntent().getIntExtra("discount.companyId", 0);
            name = getIntent().getStringExtra("company.name");
        }
        Analytics.postCompanyAnalytics(this, companyId);


        aboutFragment = CompanyFragment.newInstance(companyId, name);
        eventsFragment = DiscountFragment.newInstance(eventsId, companyId, category, name);

        fragments.add(aboutFragment);
        fragments.add(eventsFragment);

        pagerAdapter = new CompanyPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        ToolbarController toolbarController = new ToolbarController(this, toolbar);
        // The special_deal category is not used as a title; any other category value becomes the
        // toolbar title.
        if (!"special_deal".equals(category)) {
            toolbarController.setTitle(category);
        }
        toolbarController.setLeftButtonImage(R.drawable.ic_back_arrow_round);
        toolbarController.setRightButtonImage(R.drawable.ic_search_with_white_bg);
        toolbarController.bindSearchDialogButton();
        toolbarController.bindBackButton();

        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        BottomNavHelper.setup(this, bottomNavigation);

        navigationDrawer = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        navigationDrawer.setActivityNavigation();
        badgesManager = BadgeManager.create(this, bottomNavigation);

        // The tab strip comes from the toolbar controller and is bound after the pager has its
        // adapter, so its tabs take the adapter's page titles.
        tabLayout = toolbarController.showTabLayout();
        tabLayout.setupWithViewPager(viewPager);

        // Opened for a specific event: show the events tab
        if (eventsId != 0)
            viewPager.setCurrentItem(1, true);
    }


    /**
     * The location-settings dialog (request 99) answers to this activity; the about tab handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        aboutFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on each resume so their counts are current when the screen returns.
        badgesManager.updateBadges();
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also reports a pause to AppLockManager, as onPause does.
        AppLockManager.onActivityPaused(this);
    }
}
