/*
 * Maps the stored theme id (preference "color.theme.id") to theme-specific drawables and colors.
 * Every method reads the preference afresh and switches on the same ids 11 to 15, in the same
 * order of blue, red, green, violet and grey resources (numbered 1 to 5 for colors), returning 0
 * for any other id. Drawable methods return resource ids for callers to load; color methods
 * resolve to ARGB ints. With no caching, a theme change shows on the next call, and adding a theme
 * needs a new case in every method.
 */
package ru.gallarex.discount.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import ru.gallarex.discount.R;

public class ThemeResources {
    /**
     * Picks the main gradient drawable; for example id 13 returns bg_main_green_qr.
     */
    public static int getThemeGradient(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.bg_main_blue_gr;
            case 12:
                return R.drawable.bg_main_red_gr;
            case 13:
                return R.drawable.bg_main_green_qr;
            case 14:
                return R.drawable.bg_main_violet_gr;
            case 15:
                return R.drawable.bg_main_grey_gr;
        }
        // 0 is never a valid resource id, so an unset or unknown theme yields no drawable.
        return 0;
    }

    /**
     * Picks among the bg_main_*_round drawables by the same id mapping.
     */
    public static int getThemeRoundBackground(Context context) {
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme) {
            case 11:
                return R.drawable.bg_main_blue_round;
            case 12:
                return R.drawable.bg_main_red_round;
            case 13:
                return R.drawable.bg_main_green_round;
            case 14:
                return R.drawable.bg_main_violet_round;
            case 15:
                return R.drawable.bg_main_grey_round;
        }
        return 0;
    }

    /**
     * Picks among the bg_sec_*_gr drawables by the same id mapping.
     */
    public static int getThemeSecondaryGradient(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.bg_sec_blue_gr;
            case 12:
                return R.drawable.bg_sec_red_gr;
            case 13:
                return R.drawable.bg_sec_green_gr;
            case 14:
                return R.drawable.bg_sec_violet_gr;
            case 15:
                return R.drawable.bg_sec_grey_gr;
        }
        return 0;
    }

    /**
     * Resolves the main gradient start color; id 11 reads main_gradient_start1 and id 15
     * main_gradient_start5.
     */
    public static int getMainGradientStart(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return ContextCompat.getColor(context, R.color.main_gradient_start1);
            case 12:
                return ContextCompat.getColor(context, R.color.main_gradient_start2);
            case 13:
                return ContextCompat.getColor(context, R.color.main_gradient_start3);
            case 14:
                return ContextCompat.getColor(context, R.color.main_gradient_start4);
            case 15:
                return ContextCompat.getColor(context, R.color.main_gradient_start5);
        }
        // For a color, 0 means fully transparent black rather than an error marker.
        return 0;
    }

    /**
     * Resolves the secondary gradient start color, indexed like getMainGradientStart.
     */
    public static int getSecondaryGradientStart(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return ContextCompat.getColor(context, R.color.secondary_gradient_start1);
            case 12:
                return ContextCompat.getColor(context, R.color.secondary_gradient_start2);
            case 13:
                return ContextCompat.getColor(context, R.color.secondary_gradient_start3);
            case 14:
                return ContextCompat.getColor(context, R.color.secondary_gradient_start4);
            case 15:
                return ContextCompat.getColor(context, R.color.secondary_gradient_start5);
        }
        return 0;
    }

    /**
     * Resolves the main gradient end color; AndroidUtils.setStatusBarColor2 uses it for the status
     * bar.
     */
    public static int getMainGradientEnd(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return ContextCompat.getColor(context, R.color.main_gradient_end1);
            case 12:
                return ContextCompat.getColor(context, R.color.main_gradient_end2);
            case 13:
                return ContextCompat.getColor(context, R.color.main_gradient_end3);
            case 14:
                return ContextCompat.getColor(context, R.color.main_gradient_end4);
            case 15:
                return ContextCompat.getColor(context, R.color.main_gradient_end5);
        }
        return 0;
    }

    /**
     * Picks among the *_round_grey_border drawables by theme id.
     */
    public static int getGreyRoundBorder(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.blue_round_grey_border;
            case 12:
                return R.drawable.red_round_grey_border;
            case 13:
                return R.drawable.green_round_grey_border;
            case 14:
                return R.drawable.violet_round_grey_border;
            case 15:
                return R.drawable.grey_round_grey_border;
        }
        return 0;
    }

    /**
     * Picks among the *_main_rounded drawables by theme id.
     */
    public static int getMainRounded(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.blue_main_rounded;
            case 12:
                return R.drawable.red_main_rounded;
            case 13:
                return R.drawable.green_main_rounded;
            case 14:
                return R.drawable.violet_main_rounded;
            case 15:
                return R.drawable.grey_main_rounded;
        }
        return 0;
    }

    /**
     * Picks among the *_main_top_rounded drawables by theme id.
     */
    public static int getMainTopRounded(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.blue_main_top_rounded;
            case 12:
                return R.drawable.red_main_top_rounded;
            case 13:
                return R.drawable.green_main_top_rounded;
            case 14:
                return R.drawable.violet_main_top_rounded;
            case 15:
                return R.drawable.grey_main_top_rounded;
        }
        return 0;
    }

    /**
     * Picks among the *_main_bot_rounded drawables; like the others it returns 0 for ids outside
     * 11 to 15.
     */
    public static int getMainBottomRounded(Context context){
        int theme = PrefsHelper.getInt2(context, "color.theme.id");
        switch (theme){
            case 11:
                return R.drawable.blue_main_bot_rounded;
            case 12:
                return R.drawable.red_main_bot_rounded;
            case 13:
                return R.drawable.green_main_bot_rounded;
            case 14:
                return R.drawable.violet_main_bot_rounded;
            case 15:
                return R.drawable.grey_main_bot_rounded;
        }
        return 0;
    }

}
