/*
 * Feedback screen with two tabs, one for asking a question and one listing the user's questions,
 * shown in a ViewPager with a zoom-out transition. onCreate themes the background and linings and
 * wires bottom navigation and the drawer, which also loads user info. It sets up a toolbar whose
 * left button is the drawer menu, then builds both fragments at once and hands them with their
 * titles to FeedbackPagerAdapter. The toolbar's feedback tab layout is then bound to the pager.
 * onResume refreshes badges, and lifecycle callbacks report start and pause to AppLockManager.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.transformer.ZoomOutPageTransformer;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.fragments.AskQuestionFragment;
import ru.gallarex.discount.view.fragments.MyQuestionsFragment;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

public class AcFeedback extends BaseActivity {

    private static final String LOG_TAG = AcFeedback.class.getSimpleName();
    private ViewPager feedbackPager;
    private TabLayout tabLayout;
    private DrawerController drawerController;
    private ToolbarController toolbarHelper;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View toolbarLining;
    private View bottomViewLining;


    public static Intent createIntent(AppCompatActivity ac){
        Intent intent = new Intent(ac, AcFeedback.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, starting this screen while it is already on top delivers
        // the intent to the existing instance instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_feedback_layout);
        View decorView = findViewById(R.id.mainLayout);
        decorView.setBackgroundResource(ThemeResources.getThemeGradient(this));
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        feedbackPager = (ViewPager) findViewById(R.id.feedbackPager);
        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining = findViewById(R.id.bottomViewLining);
        bottomViewLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining.setAlpha(0.85f);
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        drawerController = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerController.loadUserInfo();
        drawerController.setActivityNavigation();
        badgesManager= BadgeManager.create(this, bottomNavigation, drawerController);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        // This toolbar is configured step by step through setters instead of the full constructor
        // used elsewhere. setupDrawer receives the same drawerLayout that the drawer controller
        // was built with.
        toolbarHelper = new ToolbarController(this, toolbar);
        toolbarHelper.setLeftButtonImage(R.drawable.ic_drawer_menu);
        toolbarHelper.setRightButtonImage(R.drawable.bg_transparent);
        toolbarHelper.setActionBar();
        toolbarHelper.setupDrawer(drawerLayout);

        // Titles and fragments share indexes: 0 is ask question and 1 is my questions. getItem and
        // getPageTitle both look up by pager position.
        String [] titles = {getString(R.string.ask_question), getString(R.string.my_questions)};
        // Both fragments are created once here and kept in the list. The adapter hands out these
        // same instances instead of building new ones.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(AskQuestionFragment.newInstance());
        fragmentList.add(MyQuestionsFragment.newInstance());

        feedbackPager.setPageTransformer(true, new ZoomOutPageTransformer());
        feedbackPager.setAdapter(new FeedbackPagerAdapter(getSupportFragmentManager(), fragmentList, titles));
        // Binding the tab layout to the pager creates one tab per adapter page, labelled from
        // getPageTitle.
        tabLayout = toolbarHelper.showFeedbackTabLayout();
        tabLayout.setupWithViewPager(feedbackPager);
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
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockManager.onActivityPaused(this);
    }

    /**
     * FragmentStatePagerAdapter saves the state of pages that move off screen and removes them.
     * Its pages come from the list passed in rather than being created in getItem.
     */
    private static class FeedbackPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles = new String[3];

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as removed on
            // notifyDataSetChanged, so it asks getItem for each position again.
            return POSITION_NONE;
        }

        public FeedbackPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 return the list entry at that index. Any other position would
            // return null, but getCount limits ViewPager to those two.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = fragments.get(position);
                    break;
                case 1:
                    fragment = fragments.get(position);
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must not exceed the size of the fragments list and the titles array, both of which
            // have two entries.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
