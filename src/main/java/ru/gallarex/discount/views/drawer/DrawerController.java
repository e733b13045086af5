/*
 * Wires the navigation drawer: it builds the row adapter from the given items, fills the header
 * with user info through the injected presenter, and turns row or header taps into screen changes.
 * After construction, one of setFragmentNavigation or setActivityNavigation installs click
 * handling. The first swaps fragments into drawer_container inside the current activity; the
 * second launches MainActivity with a screen code. Both read row positions in the order
 * DrawerItems builds them. Position 6 logs out or opens authentication, depending on whether an
 * auth token is stored.
 */
package ru.gallarex.discount.views.drawer;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.DrawerPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.activity.AcAuthentication;
import ru.gallarex.discount.view.activity.MainActivity;
import ru.gallarex.discount.view.fragments.DrawsFragment;
import ru.gallarex.discount.view.fragments.FavoritesFragment;
import ru.gallarex.discount.view.fragments.FriendListFragment;
import ru.gallarex.discount.view.fragments.GlobalDiscountFragment;
import ru.gallarex.discount.view.fragments.HelpFragment;
import ru.gallarex.discount.view.fragments.InviteFriendFragment;
import ru.gallarex.discount.view.fragments.OfferCompanyFragment;
import ru.gallarex.discount.view.fragments.SpecialDealFragment;
import ru.gallarex.discount.view.fragments.UserCategoryFragment;
import ru.gallarex.discount.view.fragments.UserProfileFragment;

public class DrawerController {
    private List<DrawerItem> items = new ArrayList<>();
    private AppCompatActivity activity;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Each fragment is created once per controller. The same instance is put into the container
     * every time its row is picked.
     */
    private UserProfileFragment profileFragment;
    private UserCategoryFragment couponsFragment;
    private FriendListFragment friendsFragment;
    private DrawsFragment ordersFragment;
    private InviteFriendFragment inviteFragment;
    private FavoritesFragment favoriteFragment;
    private HelpFragment helpFragment;
    private SpecialDealFragment specialDealFragment;
    private GlobalDiscountFragment cityFragment;
    private OfferCompanyFragment offerCompanyFragment;


    private ListView drawerList;
    private FragmentTransaction transaction;
    private DrawerAdapter adapter;
    private FragmentManager fragmentManager;

    private View header;
    private TextView userName;
    private TextView cityName;
    private ImageView avatar;

    @Inject
    DrawerPresenter userInfoLoader;

    public DrawerController(AppCompatActivity activity, NavigationView navigationView, DrawerLayout drawerLayout, List<DrawerItem> itemsDrawer) {
        // Injection runs first because loadUserInfo, at the end of the constructor, calls
        // userInfoLoader, which is null until the component fills it.
        DsPlusApp.getComponent().inject(this);
        this.activity = activity;
        this.navigationView = navigationView;
        this.drawerLayout = drawerLayout;

        profileFragment = new UserProfileFragment();
        couponsFragment = new UserCategoryFragment();
        friendsFragment = new FriendListFragment();
        ordersFragment = new DrawsFragment();
        inviteFragment = new InviteFriendFragment();
        favoriteFragment = new FavoritesFragment();
        helpFragment = new HelpFragment();
        specialDealFragment = new SpecialDealFragment();
        cityFragment = new GlobalDiscountFragment();
        offerCompanyFragment = new OfferCompanyFragment();

        // The list view is looked up in the activity's layout, not in the NavigationView.
        // findViewById may return null, which both navigation setters check before using it.
        drawerList = (ListView) this.activity.findViewById(R.id.drawerListView);

        // The adapter keeps this same list, so updateBadge changes these DrawerItem objects
        // directly.
        this.items = itemsDrawer;
        adapter = new DrawerAdapter(activity, R.layout.custom_drawer_item, items);
        drawerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        fragmentManager = activity.getSupportFragmentManager();
        this.navigationView.setBackgroundResource(ThemeResources.getThemeGradient(activity));

        // Header view 0 must contain the three ids below, because loadUserInfo writes into these
        // views.
        header = navigationView.getHeaderView(0);
        userName = (TextView) header.findViewById(R.id.NavigationViewUserName);
        cityName = (TextView) header.findViewById(R.id.NavigationViewCurrentCity);
        avatar = (ImageView) header.findViewById(R.id.NavigationViewImageView);

        loadUserInfo();
        AndroidUtils.applyMenuFont(navigationView.getMenu());

    }

    /**
     * Positions follow DrawerItems order: 0 invite, 1 account, 2 friends, 3 special deal, 4 offer
     * company, 5 favorites, 6 exit, 7 help. A position with no case commits an empty transaction
     * and only closes the drawer.
     */
    private void openFragment(int position) {
        transaction = fragmentManager.beginTransaction();
        switch (position) {
            case 1:
                transaction.replace(R.id.drawer_container, profileFragment);
                break;
            case 2:
                transaction.replace(R.id.drawer_container, friendsFragment);
                break;
            case 0:
                transaction.replace(R.id.drawer_container, inviteFragment);
                break;
            case 3:
                transaction.replace(R.id.drawer_container, specialDealFragment);
                // Opening special deals clears its stored badge and sets row 3's count to 0, so
                // getView hides that badge on redraw.
                BadgeManager.clearDrawerBadge(activity, BadgeManager.DrawerBadgeKey.SPECIAL_DEAL_BADGE_KEY);
                adapter.updateCount(3, 0);
                break;
            case 4:
                transaction.replace(R.id.drawer_container, offerCompanyFragment);
                break;
            case 5:
                transaction.replace(R.id.drawer_container, favoriteFragment);
                break;
            case 7:
                transaction.replace(R.id.drawer_container, helpFragment);
                break;
            case 6:
                // A stored token means the user is signed in, so exit logs out. Without a token,
                // the row opens the login screen instead.
                if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                    logout();
                } else {
                    activity.startActivity(new Intent(activity, AcAuthentication.class));
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, though that change is then not restored.
        transaction.commitAllowingStateLoss();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

    }

    /**
     * Uses the same position mapping as openFragment, but each row starts MainActivity with its
     * own screen code instead of swapping a fragment. Position 1 uses the same code as the header
     * tap in bindHeaderToMain.
     */
    private void openActivity(int position) {
        switch (position) {
            case 1:
                activity.startActivity(MainActivity.createIntent(activity, 11));
                break;
            case 2:
                activity.startActivity(MainActivity.createIntent(activity, 14));
                break;
            case 0:
                activity.startActivity(MainActivity.createIntent(activity, 5));
                break;
            case 3:
                activity.startActivity(MainActivity.createIntent(activity, 8));
                break;
            case 4:
                activity.startActivity(MainActivity.createIntent(activity, 13));
                break;
            case 5:
                activity.startActivity(MainActivity.createIntent(activity, 7));
                break;
            case 7:
                activity.startActivity(MainActivity.createIntent(activity, 12));
                break;
            case 6:
                if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                    logout();
                } else {
                    activity.startActivity(new Intent(activity, AcAuthentication.class));
                }
                break;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

    }

    private void bindHeaderToProfile() {
        // Header taps act only when an auth token is stored. They show the profile fragment, the
        // same instance that row 1 uses.
        header.setOnClickListener(view -> {
            if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, profileFragment)
                        .commit();
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    private void bindHeaderToMain() {
        // In activity mode, a header tap opens the same screen code as row 1 in openActivity, and
        // again only when a token is stored.
        header.setOnClickListener(view -> {
            if (PrefsHelper.getString2(activity, "AUTH_TOKEN") != null) {
                activity.startActivity(MainActivity.createIntent(activity, 11));
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Resets the stored theme id and clears every saved credential and user key, including the
     * city. It then restarts at the authentication screen.
     */
    private void logout() {
        PrefsHelper.putInt2(activity, "color.theme.id", 11);

        Intent intent = new Intent(activity, AcAuthentication.class);
        PrefsHelper.putString2(activity, "AUTH_TOKEN", null);
        PrefsHelper.putString2(activity, "ACCESS", null);
        PrefsHelper.putString2(activity, "USER_ID", null);
        PrefsHelper.putString2(activity, "USER_NAME", null);
        PrefsHelper.putString2(activity, "USER_PHONE", null);
        PrefsHelper.putString2(activity, "USER_AVATAR", null);
        PrefsHelper.putString2(activity, "COMPANY_ID", null);

        PrefsHelper.putInt2(activity, "CITY", 0);

        PrefsHelper.remove2(activity, "dev.zerooneonezero.PIN_CODE");

        // NEW_TASK combined with CLEAR_TASK drops all existing activities, so Back cannot return
        // to signed-in screens. finish ends this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Call this from the activity that hosts drawer_container. It replaces whatever row and header
     * listeners were installed before.
     */
    public void setFragmentNavigation() {
        if (drawerList != null) {
            bindHeaderToProfile();
            drawerList.setOnItemClickListener(new FragmentItemClickListener());
        }
    }

    /**
     * position indexes the adapter's rows. For example, updateBadge(3, 2) shows "2" on special
     * deals; a position outside the list throws.
     */
    public void updateBadge(int position, int count) {
        Log2.verbose("BADGES", "updateBadges drawer by index");
        adapter.updateCount(position, count);
    }

    public void setActivityNavigation() {
        if (drawerList != null) {
            bindHeaderToMain();
            drawerList.setOnItemClickListener(new ActivityItemClickListener());
        }
    }

    public void loadUserInfo() {
        // Passes the stored user id together with the header views for the presenter to fill. The
        // id can be null when nobody is signed in.
        userInfoLoader.loadUserInfo(PrefsHelper.getString2(activity, "USER_ID"), activity, avatar, userName, cityName);
    }


    /**
     * Row clicks are routed by position only; the view and id arguments are ignored.
     */
    private class FragmentItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openFragment(position);
        }
    }

    private class ActivityItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openActivity(position);
        }
    }

}
