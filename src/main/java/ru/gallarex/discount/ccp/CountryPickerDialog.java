/*
 * Builds and shows a new country picker dialog each time it is called, styled from the picker's
 * settings. It first has the picker load its country lists, then gathers all countries, inflates
 * the dialog layout and looks up its views. Colors, keyboard mode, hint and list height are set
 * from the picker, then a CountryAdapter is attached that wires search, row clicks and dismissal.
 * When the dialog closes by any route, the keyboard is shown again for the picker's number field.
 */
package ru.gallarex.discount.ccp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.ThemeResources;


class CountryPickerDialog {

    static void showDialog(final CountryCodePicker picker) {


        final Context context = picker.getContext();

        final Dialog dialog = new Dialog(context);

        // These loads run before Country.getCountries and before the adapter reads
        // picker.preferredCountries during its first filtering.
        picker.loadCountryList();
        picker.loadPreferredCountries();
        List<Country> allCountries = Country.getCountries(context, picker);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before the findViewById lookups below, which would
        // otherwise find nothing.
        dialog.getWindow().setContentView(R.layout.layout_picker_dialog);

        // The keyboard opens with the dialog only when search is allowed and auto popup is on;
        // otherwise it starts hidden.
        if (picker.isSearchAllowed() && picker.isKeyboardAutoPopup()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }


        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_countryDialog);
        RelativeLayout queryHolder = (RelativeLayout) dialog.findViewById(R.id.rl_query_holder);
        ImageView clearButton = (ImageView) dialog.findViewById(R.id.img_clear_query);
        EditText searchEditText = (EditText) dialog.findViewById(R.id.editText_search);
        TextView textV_noResult = (TextView) dialog.findViewById(R.id.textView_noresult);
        RelativeLayout rlHolder = (RelativeLayout) dialog.findViewById(R.id.rl_holder);

        // The transparent window background leaves only the holder's themed gradient visible.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rlHolder.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(context));

        if (picker.getDialogTextColor() != 0) {
            //set text color
            int textColor = picker.getDialogTextColor();
            clearButton.setColorFilter(textColor);
            textV_noResult.setTextColor(textColor);


            searchEditText.setTextColor(textColor);
            // The hint uses the text color at alpha 100 of 255, about 39 percent opacity, so it
            // reads fainter than typed text.
            searchEditText.setHintTextColor(Color.argb(100, Color.red(textColor), Color.green(textColor),
                    Color.blue(textColor)));

        }


        if (picker.getDialogSearchEditTextTintColor() != 0) {
            //set search edit text line color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchEditText.setBackgroundTintList(ColorStateList.valueOf(picker.getDialogSearchEditTextTintColor()));
            }
        }

        textV_noResult.setText(picker.getNoResultFoundText());

        //without search, the list only wraps its content
        if (!picker.isSearchAllowed()) {
            // The layout's own height is replaced only here; with search on it stays as declared.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(lp);
        }


        CountryAdapter cca = new CountryAdapter(context, allCountries, picker, queryHolder,
                searchEditText, textV_noResult, dialog, clearButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(cca);

        // Runs on every dismissal, whether from a row click or the clear button, returning focus
        // and keyboard to the number field.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AndroidUtils.showKeyboard(context, picker.getEditText_registeredCarrierNumber());
            }
        });
        dialog.show();
    }


}
