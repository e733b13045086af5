/*
 * Keeps unread-badge counters in preferences, one integer per enum constant keyed by its name, and
 * pushes them to the bottom navigation and the drawer. Static methods change counts without any
 * view; an instance reads the same keys and displays them, with each constant's ordinal choosing
 * the tab or drawer item, so reordering constants moves badges.
 */
package ru.gallarex.discount.utils;

import android.content.Context;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.views.drawer.DrawerController;

public class BadgeManager {

    private Context context;
    private AHBottomNavigation navigation;
    /**
     * Null when built with the two-argument create; drawer updates are then skipped.
     */
    private DrawerController drawer;

    private BadgeManager(Context context, AHBottomNavigation navigation) {
        this.context = context;
        this.navigation = navigation;
    }

    private BadgeManager(Context context, AHBottomNavigation bottomNavigation, DrawerController drawer) {
        this.context = context;
        this.navigation = bottomNavigation;
        this.drawer = drawer;
    }

    public static BadgeManager create(Context context, AHBottomNavigation navigation) {
        return new BadgeManager(context, navigation);
    }

    public static BadgeManager create(Context context, AHBottomNavigation navigation, DrawerController drawer) {
        return new BadgeManager(context, navigation, drawer);
    }

    /* methods for SharedPreferences */

    public static void incrementBadge(Context context, BottomBadgeKey badgeKey) {
        // Reads the stored count and writes it back plus one; only the stored value changes, so an
        // instance's updateBadge is needed to show it.
        int badgeCount = PrefsHelper.getInt2(context, badgeKey.name());
        PrefsHelper.putInt2(context, badgeKey.name(), badgeCount + 1);
    }

    public static void incrementDrawerBadge(Context context, DrawerBadgeKey badgeKey) {
        int badgeCount = PrefsHelper.getInt2(context, badgeKey.name());
        PrefsHelper.putInt2(context, badgeKey.name(), badgeCount + 1);
    }

    public static void clearBadge(Context context, BottomBadgeKey badgeKey) {
        PrefsHelper.putInt2(context, badgeKey.name(), 0);
    }

    public static void clearDrawerBadge(Context context, DrawerBadgeKey badgeKey) {
        PrefsHelper.putInt2(context, badgeKey.name(), 0);
    }

    public int getBadgeCount(BottomBadgeKey badgeKey) {
        return PrefsHelper.getInt2(context, badgeKey.name());
    }

    public int getDrawerBadgeCount(DrawerBadgeKey badgeKey) {
        return PrefsHelper.getInt2(context, badgeKey.name());
    }

    /**
     * Refreshes every drawer badge, then every bottom badge, from the stored counts.
     */
    public void updateBadges() {
        Log2.verbose("BADGES", "updateBadges");
        for (DrawerBadgeKey badge : DrawerBadgeKey.values()) {
            updateDrawerBadge(badge);
        }
        for (BottomBadgeKey badge : BottomBadgeKey.values()) {
            updateBadge(badge);
        }
    }

    /**
     * Same effect as the static clearBadge; the shown badge changes only on the next updateBadge.
     */
    public void clearBadgeCount(BottomBadgeKey bottomBadgeKey) {
        PrefsHelper.putInt2(context, bottomBadgeKey.name(), 0);
    }

    public void clearDrawerBadgeCount(DrawerBadgeKey drawerBadgeKey) {
        PrefsHelper.putInt2(context, drawerBadgeKey.name(), 0);
    }

    public void updateBadge(BottomBadgeKey badgeKey) {
        int badgeCount = getBadgeCount(badgeKey);
        if (navigation != null) {
            // A zero count is sent as an empty string rather than "0"; the position is the key's
            // ordinal, so WALLET_BADGE_KEY is tab 0 and CATEGORY_BADGE_KEY tab 4.
            navigation.setNotification(badgeCount == 0 ? "" : String.valueOf(badgeCount), badgeKey.ordinal());
        }
    }

    public void updateDrawerBadge(DrawerBadgeKey drawerBadgeKey) {
        Log2.verbose("BADGES", "updateDrawerBadge");
        int count = getDrawerBadgeCount(drawerBadgeKey);
        Log2.verbose("BADGES", "badgeCount: " + count);
        if (drawer != null) {
            // The drawer item index is the key's ordinal, e.g. FRIENDS_BADGE_KEY is item 2.
            drawer.updateBadge(drawerBadgeKey.ordinal(), count);
        }
    }

    /**
     * Constant names are the preference keys, and their order sets the tab each badge appears on.
     */
    public enum BottomBadgeKey {
        WALLET_BADGE_KEY,
        MAP_BADGE_KEY,
        DISCOUNT_BADGE_KEY,
        DRAWS_BADGE_KEY,
        CATEGORY_BADGE_KEY
    }

    public enum DrawerBadgeKey {
        INVITE_FRIEND_BADGE_KEY,
        ACCOUNT_BADGE_KEY,
        FRIENDS_BADGE_KEY,
        SPECIAL_DEAL_BADGE_KEY,
        OFFER_COMPANY_BADGE_KEY,
        FAVORITE_BADGE_KEY,
        EXIT_BADGE_KEY,
        HELP_BADGE_KEY,
    }
}
