/*
 * Builds the drawer's row list by pairing localized titles with icons by index, so the order here
 * fixes the positions that DrawerController switches on. Titles are reread from resources on every
 * getItems call.
 */
package ru.gallarex.discount.views.drawer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;

public class DrawerItems {

    private static final String tag = DrawerItems.class.getSimpleName();
    private static int[] icons = {
            R.drawable.icon_invite_friends,
            R.drawable.icon_user_zalitii,
            R.mipmap.ic_friends,
            R.drawable.ic_special_deal,
            R.drawable.menu_vote,
            R.drawable.icon_favorite,
            R.drawable.icon_exit,
            R.drawable.ic_help
    };

    /**
     * This static field is overwritten by each loadTitles call, and getItems reads it right
     * afterwards.
     */
    private static String[] titles;

    public static List<DrawerItem> getItems(Context context) {
        loadTitles(context);
        List<DrawerItem> items = new ArrayList<>();

        // Both arrays hold eight entries as written, so title i is paired with icon i. If their
        // lengths ever differ, an empty list is returned and the drawer shows no rows.
        if (titles.length == icons.length) {
            Log2.verbose(tag, "initialize drawer");

            for (int i = 0; i < titles.length; i++) {
                items.add(new DrawerItem(titles[i], icons[i]));
            }
        } else {
            Log2.verbose(tag, "don't initialized drawer");
        }

        return items;
    }

    private static void loadTitles(Context context) {
        // The friends string loses its last character for the drawer label; for example, a
        // five-letter string shows only its first four letters.
        titles = new String[]{
                context.getString(R.string.invite_friend),
                context.getString(R.string.personal_account),
                context.getString(R.string.friends).substring(0,context.getString(R.string.friends).length()-1),
                context.getString(R.string.special_deal),
                context.getString(R.string.offer_company),
                context.getString(R.string.favorite),
                context.getString(R.string.exit),
                context.getString(R.string.help)
        };
    }

}
