/*
 * Builds and shows the app's dialogs: a review form with rating bar and text, yes/no confirmations
 * including the sign-in prompt, and a spinner progress dialog. Each method shows its dialog and
 * returns it; button clicks report through Callback2 or BiCallback, with cancel callbacks optional
 * and confirm callbacks called without a null check.
 */
package ru.gallarex.discount.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.gallarex.discount.R;

public class DialogUtils {

    public static AlertDialog showReviewDialog(
            Context context,
            String title,
            String comment,
            String hint,
            float rating,
            String reviewText,
            BiCallback<String, Float> confirmCallback,
            Callback2<Integer> cancelCallback) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_review, null);

        AppCompatRatingBar ratingBar = dialogLayout.findViewById(R.id.rating);
        // A layered progress drawable gets only its third layer tinted grey; any other drawable is
        // tinted whole.
        if (ratingBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            DrawableCompat.setTint(stars.getDrawable(2), ContextCompat.getColor(context, R.color.grey));
        } else {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(context, R.color.grey));
        }
        ratingBar.setRating(rating);
        EditText editText = dialogLayout.findViewById(R.id.textView);
        editText.setText(reviewText);
        Button cancelBtn = dialogLayout.findViewById(R.id.dialogReviewCancelBtn);
        Button sentBtn = dialogLayout.findViewById(R.id.dialogReviewSentBtn);

        // Created before the listeners so both lambdas can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogLayout).create();
        cancelBtn.setOnClickListener(v -> {
            if (cancelCallback != null) {
                // The cancel callback always receives 0; the value carries no meaning.
                cancelCallback.accept(0);
            }
            dialog.dismiss();
        });
        sentBtn.setOnClickListener(v -> {
            // Sends the typed text and current star rating before closing; confirmCallback must be
            // non-null since it is called unchecked.
            confirmCallback.accept(editText.getText().toString(), ratingBar.getRating());
            dialog.dismiss();
        });

        dialog.show();
        return dialog;
    }

    public static AlertDialog showAuthDialog(Context context, Callback2<Integer> confirmCallback, Callback2<Integer> cancelCallback) {
        // Reuses the confirm dialog with a fixed prompt saying the action requires authorization
        // and asking whether to continue.
        return showConfirmDialog(context, confirmCallback, cancelCallback, "Для данного действия необходима авторизация. Продолжить?");
    }

    public static AlertDialog showConfirmDialog(Context context, Callback2<Integer> confirmCallback, Callback2<Integer> cancelCallback, String text) {
        // One listener serves both buttons and tells them apart by which; back press or an outside
        // touch cancels the dialog without calling either callback.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    confirmCallback.accept(0);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    if (cancelCallback != null) {
                        cancelCallback.accept(0);
                    }
                    break;
            }
        };

        return new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton("Да", dialogClickListener)
                .setNegativeButton("Нет", dialogClickListener)
                .show();
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String comment) {
        // Indeterminate and not cancelable, so only a dismiss from the caller closes it.
        ProgressDialog dialog = ProgressDialog.show(context, title, comment, true, false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
