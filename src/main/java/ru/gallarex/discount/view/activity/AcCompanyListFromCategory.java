/*
 * Shows the companies of one category, opened through createIntent with a company id, category id,
 * category name and image URL as extras. onCreate paints the background and both linings with the
 * theme gradient, then sets up bottom navigation, a toolbar with back and search buttons, and the
 * drawer. It then picks one of two layouts. For one category name, a single CompanyListFragment
 * goes into a frame container and the pager is hidden. For any other name, CompanyPagerAdapter
 * fills a three-tab pager, where every tab shows the same category at a different position.
 * onResume refreshes badges and reports an analytics screen name built from the category name.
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.fragments.CompanyListFragment;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

public class AcCompanyListFromCategory extends BaseActivity {

    private static final String LOG_TAG = AcCompanyListFromCategory.class.getSimpleName();

    private View toolbarLining;
    private View bottomViewLining;
    private TabLayout tabLayout;
    private ViewPager pager;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout fragmentContainer;
    /**
     * Holds the id of the frame that is also looked up into fragmentContainer, so the single-list
     * fragment is added to the view made visible below.
     */
    private int containerId = R.id.CompanyListFragmentContainer;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private DrawerController drawerController;


    /**
     * The extra keys must match the ones onCreate reads; when an int extra is absent, onCreate
     * falls back to 0.
     */
    public static Intent createIntent(Context context, int companyId, int categoryId, String categoryName, String categoryImageUrl){
        Intent intent = new Intent(context, AcCompanyListFromCategory.class);
        intent.putExtra("COMPANY_ID_KEY", companyId);
        intent.putExtra("CATEGORY_ID_KEY", categoryId);
        intent.putExtra("CATEGORY_NAME", categoryName);
        intent.putExtra("CATEGORY_IMAGE_URL", categoryImageUrl);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_company_from_category_nd);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        pager = (ViewPager) findViewById(R.id.CompanyListFragmentPager);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.AcCompanyFromCategoryBaseLayout);
        fragmentContainer = (FrameLayout) findViewById(R.id.CompanyListFragmentContainer);
        // The background, toolbar lining and bottom lining use the same theme gradient so they
        // match. Only the bottom lining is made 85% opaque.
        coordinatorLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining = findViewById(R.id.bottomViewLining);
        bottomViewLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining.setAlpha(0.85f);
        AHBottomNavigation bottomNavigationView = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigationView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbar, R.drawable.ic_back_arrow_round,
                getIntent().getStringExtra("CATEGORY_NAME"), R.drawable.ic_search_with_white_bg);
        toolbarController.bindSearchDialogButton();
        toolbarController.bindBackButton();
        drawerController = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerController.setActivityNavigation();
        // badgesManager is inherited from BaseActivity. It must be set here, because onResume
        // calls updateBadges on it after onCreate.
        badgesManager = BadgeManager.create(this, bottomNavigationView, drawerController);
        // The order of this array is the tab order: getPageTitle indexes it by pager position, so
        // 0 is best, 1 is new and 2 is popular.
        String[] titles = {getString(R.string.best), getString(R.string.new_), getString(R.string.popular)};

        // The promotions category is shown as a single list without tabs
        if ("Акции".equals(getIntent().getStringExtra("CATEGORY_NAME"))){
            fragmentContainer.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            // The fragment is added only on a fresh start. After recreation the FragmentManager
            // restores the earlier fragment, and adding it again would put a second list in the
            // container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(containerId, CompanyListFragment.newInstance(getIntent().getIntExtra("COMPANY_ID_KEY", 0), getIntent().getIntExtra("CATEGORY_ID_KEY", 0), getIntent().getStringExtra("CATEGORY_NAME"))).commit();
            }
        } else {
            // The tab layout comes from the toolbar controller and is tied to the pager, so the
            // tabs take their labels from CompanyPagerAdapter.getPageTitle.
            tabLayout = toolbarController.showCompanyTabLayout();
            tabLayout.setupWithViewPager(pager);
            if (getIntent() != null) {
                pager.setAdapter(new CompanyPagerAdapter(
                        getSupportFragmentManager(), getIntent().getIntExtra("COMPANY_ID_KEY", 0), getIntent().getIntExtra("CATEGORY_ID_KEY", 0), getIntent().getStringExtra("CATEGORY_NAME"), titles));
            }
        }

        String imageUrl = getIntent().getStringExtra("CATEGORY_IMAGE_URL");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        badgesManager.updateBadges();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Категория - " + getIntent().getStringExtra("CATEGORY_NAME"));
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockManager.onActivityPaused(this);
    }

    /**
     * Declared static so it keeps no reference to the activity. Its three pages differ only in the
     * position passed to newInstanceAtPosition. FragmentPagerAdapter keeps each created fragment
     * in the FragmentManager.
     */
    public static class CompanyPagerAdapter extends FragmentPagerAdapter {

        private int companyId, categoryId;
        private String categoryName;
        private String[] titles = new String[3];

        CompanyPagerAdapter(FragmentManager fm, int companyId, int categoryId, String categoryName, String[] titles) {
            super(fm);
            this.companyId = companyId;
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager has no fragment yet for this position. For
            // example, position 2 builds the list shown under the third title.
            return CompanyListFragment.newInstanceAtPosition(companyId, categoryId, categoryName, position);
        }

        @Override
        public int getCount() {
            // This fixed count must not exceed the length of titles, or getPageTitle throws
            // ArrayIndexOutOfBoundsException. onCreate passes exactly three titles.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
