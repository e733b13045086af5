/*
 * Supplies a fixed list of pairs, each a category id with a localized title, built once on first
 * request and then shared through a static field. getSimpleCategories checks the cache and calls
 * initDefaultCategoryList only when the cache is null, so the Context matters only on that first
 * call.
 */
package ru.gallarex.discount.model.dto.category;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;

public class CatDefault {

    /**
     * Process-wide cache; because later calls ignore their Context, the titles keep the language
     * that was resolved when the list was first built.
     */
    private static List<SimpleCategory> simpleCategories;

    public static List<SimpleCategory> getSimpleCategories(Context context) {
        if(simpleCategories==null) {
            Log2.error("SIMPLE", "simple category list null here too");
            simpleCategories = initDefaultCategoryList(context);
        }
        return simpleCategories;
    }

    /**
     * Assigns the static field itself before filling it, and the caller then assigns the same
     * returned list again; each call here starts a new ArrayList and discards any earlier one.
     */
    private static List<SimpleCategory> initDefaultCategoryList(Context context) {
        Log2.error("SIMPLE", "simple category list init");
        simpleCategories = new ArrayList<>();
        // Entries keep this insertion order, 21 in all, each pairing a numeric id with a string
        // resource; the list is mutable, so a caller that changes it changes it for every later
        // caller.
        simpleCategories.add(new SimpleCategory(50, context.getString(R.string.Campaigns)));
        simpleCategories.add(new SimpleCategory(211, context.getString(R.string.services)));
        simpleCategories.add(new SimpleCategory(15,context.getString(R.string.beauty)));
        simpleCategories.add(new SimpleCategory(65,context.getString(R.string.food)));
        simpleCategories.add(new SimpleCategory(24,context.getString(R.string.clothes)));
        simpleCategories.add(new SimpleCategory(43,context.getString(R.string.entertainment)));
        simpleCategories.add(new SimpleCategory(126,context.getString(R.string.technics)));
        simpleCategories.add(new SimpleCategory(221,context.getString(R.string.finance)));
        simpleCategories.add(new SimpleCategory(218,context.getString(R.string.other)));
        simpleCategories.add(new SimpleCategory(94,context.getString(R.string.automobiles)));
        simpleCategories.add(new SimpleCategory(61,context.getString(R.string.sport)));
        simpleCategories.add(new SimpleCategory(86,context.getString(R.string.health)));
        simpleCategories.add(new SimpleCategory(206,context.getString(R.string.for_children)));
        simpleCategories.add(new SimpleCategory(222,context.getString(R.string.come_and_get_250_PlusCoin)));
        simpleCategories.add(new SimpleCategory(216,context.getString(R.string.stores)));
        simpleCategories.add(new SimpleCategory(223,context.getString(R.string.get_250_PlusCoin_near_attraction)));
        simpleCategories.add(new SimpleCategory(213,context.getString(R.string.hookahs_and_vapes)));
        simpleCategories.add(new SimpleCategory(134,context.getString(R.string.flowers)));
        simpleCategories.add(new SimpleCategory(205,context.getString(R.string.for_business)));
        simpleCategories.add(new SimpleCategory(103,context.getString(R.string.construction_and_repair)));
        simpleCategories.add(new SimpleCategory(215,context.getString(R.string.optics)));
        return simpleCategories;
    }
}
