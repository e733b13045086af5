/*
 * Runs the app's main screen. It holds a three-page category pager under the toolbar tabs, plus a
 * frame container that shows one of several pre-built fragments, chosen by an int extra in the
 * launching intent. onCreate injects the profile presenter and asks it for the current user, and
 * it may log out or finish early. Otherwise it wires the drawer, bottom navigation, badges and
 * toolbar, picks the first view from the extra, and then resends or requests the FCM token.
 * showPager and showDrawerContainer each hide the other's view. The lifecycle callbacks report
 * pause, resume and stop to AppLockManager.
 */
package ru.gallarex.discount.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.ProfilePresenter2;
import ru.gallarex.discount.fcm.MyInstanceIDListenerService;
import ru.gallarex.discount.fcm.RegistrationIntentService;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.PermissionUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.ProfileView;
import ru.gallarex.discount.view.fragments.DrawsFragment;
import ru.gallarex.discount.view.fragments.FavoritesFragment;
import ru.gallarex.discount.view.fragments.FriendListFragment;
import ru.gallarex.discount.view.fragments.GlobalDiscountFragment;
import ru.gallarex.discount.view.fragments.HelpFragment;
import ru.gallarex.discount.view.fragments.InviteFriendFragment;
import ru.gallarex.discount.view.fragments.OfferCompanyFragment;
import ru.gallarex.discount.view.fragments.SpecialDealFragment;
import ru.gallarex.discount.view.fragments.SupportFragment;
import ru.gallarex.discount.view.fragments.UserCategoryFragment;
import ru.gallarex.discount.view.fragments.UserProfileFragment;
import ru.gallarex.discount.view.fragments.WalletFragment;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

public class MainActivity extends BaseActivity implements ProfileView {

    private final static String TAG4 = MainActivity.class.getSimpleName();

    /**
     * All twelve fragments are created in onCreate once the early returns are passed. The launch
     * switch places at most one of them into R.id.drawer_container.
     */
    private UserCategoryFragment userCategoryFragment;
    private InviteFriendFragment inviteFriendFragment;
    private UserProfileFragment profileFragment;
    private FriendListFragment friendListFragment;
    private SpecialDealFragment specialDealFragment;
    private SupportFragment supportFragment;
    private DrawsFragment drawsFragment;
    private FavoritesFragment favoritesFragment;
    private HelpFragment helpFragment;
    private GlobalDiscountFragment globalDiscountFragment;
    private OfferCompanyFragment offerCompanyFragment;
    private WalletFragment walletFragment;

    /**
     * Both linings get the theme gradient as background in onCreate. The bottom one is also drawn
     * at 85% alpha.
     */
    private View toolbarLining;
    private View bottomLining;
    /**
     * Comes from toolbarController.showCategorySortTabLayout(), so it stays null until that call
     * in onCreate. This is why showDrawerContainer checks it.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout drawerContainer;
    private MainPagerAdapter pagerAdapter;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ToolbarController toolbarController;
    private FragmentManager fragmentManager;
    private DrawerController drawerController;

    @Inject
    ProfilePresenter2 profilePresenter;

    /**
     * Stores position under the key that onCreate's switch reads. For example, position 3 replaces
     * the container with the draws fragment and selects bottom item 3.
     */
    public static Intent createIntent(final Context context, final int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bottom.nav.fragment.companyId", position);
        return intent;
    }

    /**
     * Sets the same extra as createIntent. With clearTask true, the current task is cleared and
     * this activity starts as the root of a new one, so no earlier activity is left beneath it.
     */
    public static Intent createIntentWithFlags(final Context context, int position, final boolean clearTask) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("bottom.nav.fragment.companyId", position);

        if (clearTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Feeds the category pager with three pages. Each page is a UserCategoryFragment built for its
     * position, and each tab label is an icon with no text.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        /**
         * Tab icon resources, indexed by page position 0 to 2.
         */
        private int[] drawableIcons = new int[]
                {R.drawable.ic_christmas_star,
                        R.drawable.sort_max,
                        R.drawable.ic_new_cat_sort
                };

        MainPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            this.context = c;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for that position, so a page is built once while it is retained.
            return UserCategoryFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must match drawableIcons.length, or getPageTitle() indexes past the end of the array.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Turns the page's icon into a tab label. A one-character string has its only
            // character replaced by an ImageSpan of the drawable.
            Drawable image = android.support.v4.content.ContextCompat.getDrawable(context, drawableIcons[position]);

            // A Drawable's bounds start at zero size, and ImageSpan draws within those bounds.
            // Without this call the icon would not appear.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

            SpannableString sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        }
    }

    /**
     * Resets the theme id to 11 and nulls the stored token, access, user and company strings. It
     * also sets the city to 0, removes the PIN entry, and then opens AcAuthentication as the root
     * of a new cleared task before finishing.
     */
    private void logOut() {
        PrefsHelper.putInt2(this, "color.theme.id", 11);

        Intent i = new Intent(this, AcAuthentication.class);
        PrefsHelper.putString2(this, "AUTH_TOKEN", null);
        PrefsHelper.putString2(this, "ACCESS", null);
        PrefsHelper.putString2(this, "USER_ID", null);
        PrefsHelper.putString2(this, "USER_NAME", null);
        PrefsHelper.putString2(this, "USER_PHONE", null);
        PrefsHelper.putString2(this, "USER_AVATAR", null);
        PrefsHelper.putString2(this, "COMPANY_ID", null);
        PrefsHelper.putInt2(this, "CITY", 0);
        PrefsHelper.remove2(this, "dev.zerooneonezero.PIN_CODE");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Shows the pager in place of the container and clears the toolbar title. The tab layout's
     * visibility is not changed here.
     */
    private void showPager() {
        drawerContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        toolbarController.setTitle(null);
    }

    /**
     * Shows the container and hides both the pager and the category tabs.
     */
    private void showDrawerContainer() {
        drawerContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        if(tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only prints the stack trace; nothing is shown to the user.
     */
    @Override
    public void onError(HttpException error) {
        error.printStackTrace();
    }

    /**
     * Receives the presenter's answer to the loadUserInfo call in onCreate. The promo code is
     * stored only when the user, the inner user and the promo are all non-null; otherwise any
     * value stored earlier is kept.
     */
    @Override
    public void onUser(MobileUser user) {
        if (user != null && user.getUser() != null && user.getUser().getPromo() != null) {
            Log2.verbose(TAG4, user.getUser().getPromo());
            PrefsHelper.putString2(this, "ru.gallarex.discount.PROMO_CODE", user.getUser().getPromo());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result to super lets FragmentActivity route it to the hosted fragment that
        // made the request.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            // Finishes only when drawerLayout.isDrawerOpen(START) is false; otherwise closeDrawer(START) runs instead.
            // With no drawerLayout, back does nothing.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs first so profilePresenter is set before it is used below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_main_with_drawer_layout_nd);

        // The view is attached before loadUserInfo so the presenter has a target for onUser or
        // onError.
        profilePresenter.setView(this);
        profilePresenter.loadUserInfo(PrefsHelper.getString2(this, "USER_ID"));

        // pInfo stays null if the package lookup throws, and the version check below is then
        // skipped.
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // On version name "4.0.0", a user with no stored PIN, or an empty one, is logged out.
        // After the logout, this method returns and the setup below is skipped.
        if (pInfo != null && "4.0.0".equals(pInfo.versionName) &&
                (PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE") == null ||
                        PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE").isEmpty())) {
            Log2.verbose(TAG4, "L out user!");
            logOut();
            return;
        }

        // An EXIT extra of true finishes the activity and skips the rest of onCreate.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("EXIT", false)) {
            finish();
            return;
        }

        // The permission request does not block. Setup continues, and the answer arrives later in
        // onRequestPermissionsResult.
        if (PermissionUtils.hasLocationPermissions(this)) {
            Log2.verbose(TAG4, "permissions allowed");
        } else {
            Log2.verbose(TAG4, "permission is not allowed yet");
            PermissionUtils.requestLocationPermission(this);
        }

        drawerContainer = (FrameLayout) findViewById(R.id.drawer_container);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.MainActivityViewPager);

        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomLining = findViewById(R.id.bottomViewLining);
        bottomLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomLining.setAlpha(0.85f);

        userCategoryFragment = new UserCategoryFragment();
        profileFragment = new UserProfileFragment();
        friendListFragment = new FriendListFragment();
        supportFragment = new SupportFragment();
        drawsFragment = new DrawsFragment();
        favoritesFragment = new FavoritesFragment();
        inviteFriendFragment = new InviteFriendFragment();
        specialDealFragment = new SpecialDealFragment();
        helpFragment = new HelpFragment();
        globalDiscountFragment = new GlobalDiscountFragment();
        offerCompanyFragment = new OfferCompanyFragment();
        walletFragment = new WalletFragment();

        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        BottomNavHelper.setup(this, bottomNavigation, drawerLayout);

        // The drawer controller must exist before the badge manager, which is built with it just
        // below.
        drawerController = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerController.loadUserInfo();
        drawerController.setFragmentNavigation();

        // field inherited from BaseActivity
        badgesManager = BadgeManager.create(this, bottomNavigation, drawerController);

        Toolbar mainToolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        // The toolbar setup has to come before showCategorySortTabLayout, whose tabs are hidden by
        // the container cases below and bound to the pager at the end.
        toolbarController = new ToolbarController(this, mainToolbar);
        toolbarController.setLeftButtonImage(R.drawable.ic_drawer_menu);
        toolbarController.setActionBar();
        toolbarController.setupDrawer(drawerLayout);

        tabLayout = toolbarController.showCategorySortTabLayout();

        // The application context is only used by getPageTitle to load the tab icons.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext());

        // This is the same manager the pager adapter uses, so pager pages and the container
        // fragment live in one FragmentManager.
        fragmentManager = getSupportFragmentManager();

        // The extra is read with a default of -1, so an intent without it logs -1 and falls into
        // the first case below.
        Log2.verbose(TAG4, getIntent().getIntExtra("bottom.nav.fragment.companyId", -1) + "  :  " + getIntent().getIntExtra("bottom.nav.fragment.companyId", -1));

        // -1 and 4 show the pager, and 2 opens AcDiscountNear on top of this screen. Every other
        // listed value passes its fragment with R.id.drawer_container through the beginTransaction().replace().commit()
        // chain and shows the container. Only 1, 3 and 4 also select a bottom item. Unlisted
        // values change no visibility.
        switch (getIntent().getIntExtra("bottom.nav.fragment.companyId", -1)) {
            case -1:
            case 4:
                // Selects bottom item 4 for both -1 and 4 before showing the pager.
                bottomNavigation.setCurrentItem(4);
                showPager();
                break;
            case 2:
                // AcDiscountNear opens above this activity, which still finishes setup below,
                // including the pager and its adapter.
                startActivity(AcDiscountNear.createIntent(this));
                break;
            case 11:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, profileFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 1:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, supportFragment)
                        .commit();
                bottomNavigation.setCurrentItem(1);
                showDrawerContainer();
                break;
            case 12:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, helpFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 13:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, offerCompanyFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 0:
                // The wallet badge is cleared before updateBadges, so the refreshed badges already
                // exclude it.
                badgesManager.clearBadgeCount(BadgeManager.BottomBadgeKey.WALLET_BADGE_KEY);
                badgesManager.updateBadges();
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, walletFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 5:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, inviteFriendFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 3:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, drawsFragment)
                        .commit();
                bottomNavigation.setCurrentItem(3);
                showDrawerContainer();
                break;
            case 7:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, favoritesFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 8:
                // Clears the special deal badge in the drawer before the refresh, the same way
                // case 0 clears the wallet badge.
                badgesManager.clearDrawerBadgeCount(BadgeManager.DrawerBadgeKey.SPECIAL_DEAL_BADGE_KEY);
                badgesManager.updateBadges();
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, specialDealFragment)
                        .commit();
                showDrawerContainer();
                break;
            case 14:
                fragmentManager.beginTransaction()
                        .replace(R.id.drawer_container, friendListFragment)
                        .commit();
                showDrawerContainer();
                break;
            // An unlisted value leaves the pager and container as the layout defines them and
            // selects no bottom item.
            default:
                break;
        }

        // Only the token's presence is logged, not its value.
        Log2.verbose(TAG4, "USER TOKEN: " + (PrefsHelper.getString2(this, "AUTH_TOKEN") != null ? "present" : "null"));
        Log2.verbose(TAG4, "USER ID: " + PrefsHelper.getString2(this, "USER_ID"));

        // A non-empty token is resent to the server on every onCreate that gets this far. A null
        // or empty one starts
        // RegistrationIntentService to obtain a new one.
        String token = PrefsHelper.getString2(this, "FCM_TOKEN");

        if (token != null) {
            if (!token.isEmpty()) {
                new MyInstanceIDListenerService().sendTokenToServer(this, token);
                Log2.verbose(TAG4, "FCM TOKEN: " + token);
            } else {
                Log2.verbose(TAG4, "FCM Token is empty");
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        } else {
            Log2.verbose(TAG4, "FCM Token is null");
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

        // Runs for every launch value, so the pager is always populated, even while hidden behind
        // the container.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Starts on page 1, the middle of the three category pages.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onStop reports a pause as well, so the lock manager is told twice when the activity goes
        // from paused to stopped.
        AppLockManager.onActivityPaused(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = false;

        switch (requestCode) {
            case 989:
                granted = true;
                for (int grantResult : grantResults) {
                    granted = granted && grantResult == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }

        if (granted) {
            Log2.verbose(TAG4, "permissions allowed");
        } else {
            // A denial is logged only on API 23 or later, and only when the system would show a
            // rationale for the first location permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(PermissionUtils.locationPermissions[0])) {
                Log2.verbose(TAG4, "permissions denied");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on every resume, so counts changed while the screen was in the
        // background appear on return.
        badgesManager.updateBadges();
        AppLockManager.onActivityStarted(this);
        // The skip flag is reset after onActivityStarted, so it applies at most to the return that
        // has just happened.
        AppLockManager.setSkipLock(false);

        Log2.verbose(TAG4, "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The presenter is null-checked before it is told to stop.
        if (profilePresenter != null) {
            profilePresenter.onStop();
        }

        AppLockManager.onActivityPaused(this);
    }
}
