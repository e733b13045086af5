package ru.gallarex.discount.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the system chooser to send plain text to another app.
 */
public class ShareUtils {

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void shareText(Context context, String text) {
        share(context, text);
    }
}
