/*
 * Builds an AlertDialog whose whole content is the inflated dialog_info layout. The constructor
 * paints the layout with the theme's secondary gradient and keeps its message view, list and
 * button column, and the public methods fill those parts.
 */
package ru.gallarex.discount.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.ThemeResources;

/**
 * Dialog on the theme gradient with an optional message, an optional list and a column of
 * buttons. The message and the list stay hidden until setMessage or getListView is called.
 */
public class InfoDialog extends AlertDialog {
    private TextView messageView;
    private ListView listView;
    private LinearLayout buttonFrame;

    protected InfoDialog(Context context, LayoutInflater inflater) {
        super(context);
        View view = inflater.inflate(R.layout.dialog_info, null);
        view.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(context));
        messageView = view.findViewById(R.id.infoDialogMessage);
        listView = view.findViewById(R.id.infoDialogList);
        buttonFrame = view.findViewById(R.id.infoDialogButtons);
        // Colour 0 is fully transparent, so the window's own background does not frame the
        // gradient view. getWindow can return null, hence the check.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setView(view);
    }

    public static InfoDialog create(Context context, LayoutInflater inflater) {
        return new InfoDialog(context, inflater);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call appends one more button below the earlier ones. The button is returned so the
     * caller can attach its click listener.
     */
    public Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        buttonFrame.addView(button);
        return button;
    }

    /**
     * Returns this dialog's own list instead of AlertDialog's and makes it visible as a side
     * effect, so call it only when the list should show.
     */
    @Override
    public ListView getListView() {
        listView.setVisibility(View.VISIBLE);
        return listView;
    }
}
