/*
 * Builds a themed dialog by appending widgets to a base layout at run time. The constructor
 * inflates the base layout, finds its root, main and button containers, and applies the theme
 * gradient. Each add method then inflates a small layout, sets it up, appends it to mainFrame in
 * call order and returns the inner widget, so the caller can attach listeners or read input.
 * Buttons from addFirstButton and addSecondButton go into buttonFrame instead, which becomes
 * visible on first use. addPromoCode only reveals a row that is already in the base layout.
 */
package ru.gallarex.discount.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import ru.gallarex.discount.R;
import ru.gallarex.discount.ccp.CountryCodePicker;

public class DiyDialog extends AlertDialog {

    /**
     * The inflated base layout. addPromoCode looks its views up here instead of inflating new
     * ones.
     */
    private View dialogView;
    private LinearLayout mainFrame;
    /**
     * Holds the bottom buttons and is made visible only when a first or second button is added.
     */
    private LinearLayout buttonFrame;
    private LinearLayout rootLayout;
    private Context context;

    protected DiyDialog(Context context, LayoutInflater inflater) {
        super(context);
        this.context = context;
        dialogView = inflater.inflate(R.layout.layout_diy_dialog, null);
        rootLayout = dialogView.findViewById(R.id.rootFrame);
        mainFrame = dialogView.findViewById(R.id.MainDialogMainFrame);
        buttonFrame = dialogView.findViewById(R.id.buttonFrame);
        rootLayout.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(context));
        // Color 0 is fully transparent, so only rootLayout's gradient background shows behind the
        // content.
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);
        setView(dialogView);
    }

    public static DiyDialog create(Context context, LayoutInflater inflater) {
        return new DiyDialog(context, inflater);
    }

    public Button addButton(String textBtn ) {
        // The view is inflated with mainFrame as parent but attachToRoot false. It gets
        // mainFrame's layout params without being attached, so the explicit addView below adds it
        // exactly once.
        View container = getLayoutInflater().inflate(R.layout.button_diy, mainFrame, false);
        Button btn = container.findViewById(R.id.DiyDialogOneBtn);
        btn.setText(textBtn);
        mainFrame.addView(container);
        return btn;
    }

    /**
     * Same as addButton: the button goes into mainFrame, not buttonFrame.
     */
    public Button addOptionButton(String textBtn) {
        return addButton(textBtn);
    }

    public EditText addEditText(String textHint, int inputType) {
        View container = getLayoutInflater().inflate(R.layout.edit_text_diy, mainFrame, false);
        EditText editText = container.findViewById(R.id.DiyDialogEditText);
        editText.setHint(textHint);
        // The given inputType replaces whatever input type the inflated layout declared.
        editText.setInputType(inputType);
        mainFrame.addView(container);
        return editText;
    }


    public ImageView addQrCode(Bitmap bitmap) {
        View container = getLayoutInflater().inflate(R.layout.qr_code_diy, mainFrame, false);
        ImageView imageView = container.findViewById(R.id.QrCodeView);
        imageView.setImageBitmap(bitmap);
        mainFrame.addView(container);
        return imageView;
    }

    public TextView addTextView(SpannableString text) {
        View container = getLayoutInflater().inflate(R.layout.text_view_diy, mainFrame, false);
        TextView textView = container.findViewById(R.id.DiyTextView);
        textView.setText(text);
        mainFrame.addView(container);
        return textView;
    }

    /**
     * Each call appends a separate container to buttonFrame, so repeated calls add more buttons.
     */
    public Button addFirstButton(String textBtn) {
        View container = getLayoutInflater().inflate(R.layout.two_button_diy, mainFrame, false);
        Button btnOne = container.findViewById(R.id.DiyDialogFirstBtn);
        btnOne.setText(textBtn);
        buttonFrame.setVisibility(View.VISIBLE);
        buttonFrame.addView(container);
        return btnOne;
    }

    public Spinner addSpinner() {
        View container = getLayoutInflater().inflate(R.layout.spinner_diy, mainFrame, false);
        Spinner spinner = container.findViewById(R.id.DiyDialogSpinner);
        // The dropdown popup uses the same theme gradient as the dialog root.
        spinner.setPopupBackgroundResource(ThemeResources.getThemeSecondaryGradient(context));
        mainFrame.addView(container);
        return spinner;
    }

    public CountryCodePicker addCountryCodePicker(String textHint, int inputType) {
        View container = getLayoutInflater().inflate(R.layout.ccp_edit_text_diy, mainFrame, false);
        CountryCodePicker ccp = container.findViewById(R.id.ccp);
        EditText editText = container.findViewById(R.id.phoneEditText);
        editText.setHint(textHint);
        editText.setInputType(inputType);
        // Only the picker is returned. The dialog keeps no reference of its own to the phone
        // EditText.
        ccp.registerPhoneEditText(editText);
        mainFrame.addView(container);
        return ccp;
    }


    /**
     * Uses the same layout and view id as addFirstButton, so the two differ only in text and in
     * the order they are appended.
     */
    public Button addSecondButton(String textBtn) {
        View container = getLayoutInflater().inflate(R.layout.two_button_diy, mainFrame, false);
        Button btnTwo = container.findViewById(R.id.DiyDialogFirstBtn);
        btnTwo.setText(textBtn);
        buttonFrame.setVisibility(View.VISIBLE);
        buttonFrame.addView(container);
        return btnTwo;
    }

    public void addTopSpacer() {
        // Inflates link_btn_diy only as a spacer: it gets a top margin of 20 and nothing else.
        View use_here = getLayoutInflater().inflate(R.layout.link_btn_diy, mainFrame, false);
        AndroidUtils.setMargins2(use_here, 0, 20, 0, 0);
        mainFrame.addView(use_here);
    }

    public TextView addText(String text) {
        View container = getLayoutInflater().inflate(R.layout.text_view_diy, mainFrame, false);
        TextView textView = container.findViewById(R.id.DiyTextView);
        textView.setText(text);
        mainFrame.addView(container);
        return textView;
    }

    public void addBottomSpacer() {
        // The same spacer view as addTopSpacer, with 20 above and 20 below.
        View use_here = getLayoutInflater().inflate(R.layout.link_btn_diy, mainFrame, false);
        AndroidUtils.setMargins2(use_here, 0, 20, 0, 20);
        mainFrame.addView(use_here);
    }

    public TextView addTitle(String title) {
        View titleContainer = getLayoutInflater().inflate(R.layout.title_text_view_diy, mainFrame, false);
        TextView titleView = titleContainer.findViewById(R.id.TitleTextViewDiy);
        titleView.setText(title);
        mainFrame.addView(titleContainer);
        return titleView;
    }


    /**
     * Only adds the reader view. No decode listener is set here, so the caller must attach one to
     * the returned view.
     */
    public QRCodeReaderView addQrScanner() {
        View view = getLayoutInflater().inflate(R.layout.qr_code_scaner, mainFrame, false);
        QRCodeReaderView reader = view.findViewById(R.id.QrDecoderView);
        mainFrame.addView(view);
        return reader;
    }

    public TextView addLinkText(String title) {
        View container = getLayoutInflater().inflate(R.layout.link_text_view_diy, mainFrame, false);
        TextView startLoginBtn = container.findViewById(R.id.LinkTextView);
        startLoginBtn.setText(title);
        mainFrame.addView(container);
        return startLoginBtn;
    }

    /**
     * A second call overwrites the text and replaces the click listener. The copy button then puts
     * the latest code on the clipboard and shows a short toast.
     */
    public TextView addPromoCode(String code) {
        LinearLayout linearLayout = dialogView.findViewById(R.id.promoCodeFrame);
        TextView textView = dialogView.findViewById(R.id.promoCodeText);
        ImageButton copyButton = dialogView.findViewById(R.id.copyToBufferBtn);
        linearLayout.setVisibility(View.VISIBLE);
        textView.setText(code);
        copyButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
        });
        return textView;
    }
}
