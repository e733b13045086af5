package ru.gallarex.discount.views;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import ru.gallarex.discount.R;
import ru.gallarex.discount.view.activity.AcDiscountNear;
import ru.gallarex.discount.view.activity.MainActivity;

/**
 * Fills the bottom navigation with its five tabs, in BadgeManager.BottomBadgeKey order: wallet,
 * support chat, discounts near, draws and home. A tab opens MainActivity at that position; the
 * discounts-near tab opens AcDiscountNear.
 */
public class BottomNavHelper {

    public static void setup(AppCompatActivity activity, AHBottomNavigation navigation) {
        addItems(activity, navigation);
        navigation.setOnTabSelectedListener((position, wasSelected) -> {
            if (!wasSelected) {
                activity.startActivity(createIntent(activity, position));
            }
            return true;
        });
    }

    /**
     * Inside MainActivity the tab showing the section of its intent (-1 is home) does nothing, so
     * the setCurrentItem calls in onCreate don't reopen it. Another tab replaces this
     * MainActivity, except discounts near, which opens on top of it.
     */
    public static void setup(MainActivity activity, AHBottomNavigation navigation, DrawerLayout drawerLayout) {
        addItems(activity, navigation);
        navigation.setOnTabSelectedListener((position, wasSelected) -> {
            drawerLayout.closeDrawers();
            int section = activity.getIntent().getIntExtra("bottom.nav.fragment.companyId", -1);
            if (position != (section == -1 ? 4 : section)) {
                activity.startActivity(createIntent(activity, position));
                if (position != 2) activity.finish();
            }
            return position != 2;
        });
    }

    private static Intent createIntent(AppCompatActivity activity, int position) {
        return position == 2 ? AcDiscountNear.createIntent(activity) : MainActivity.createIntent(activity, position);
    }

    private static void addItems(AppCompatActivity activity, AHBottomNavigation navigation) {
        navigation.addItem(new AHBottomNavigationItem(activity.getString(R.string.bottom_nav_wallet), android.R.drawable.ic_menu_agenda));
        navigation.addItem(new AHBottomNavigationItem(activity.getString(R.string.bottom_nav_support), android.R.drawable.sym_action_chat));
        navigation.addItem(new AHBottomNavigationItem(activity.getString(R.string.bottom_nav_near), android.R.drawable.ic_menu_mylocation));
        navigation.addItem(new AHBottomNavigationItem(activity.getString(R.string.bottom_nav_draws), android.R.drawable.btn_star_big_on));
        navigation.addItem(new AHBottomNavigationItem(activity.getString(R.string.bottom_nav_home), android.R.drawable.ic_menu_view));
        navigation.setDefaultBackgroundColor(Color.TRANSPARENT);
        navigation.setAccentColor(Color.WHITE);
        navigation.setInactiveColor(0xB3FFFFFF);
    }
}
