/*
 * Lets the user send a question. A button on the first layout reveals a scrollable form with the
 * question text, a live length counter out of 500, and a choice of phone or email as the contact.
 * Sending wraps the text and the chosen contact in a JSON object for the injected
 * QuestionPresenter, which reports back through onSuccess or onError; each shows a one-button
 * dialog. onCreate must inject the presenter before onCreateView registers this fragment with
 * setView, and onDestroy stops the presenter.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.QuestionPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.JsonCallback;

public class AskQuestionFragment extends Fragment implements View.OnClickListener, JsonCallback {

    private static final String TAG = AskQuestionFragment.class.getSimpleName();

    /**
     * Filled in onCreate by DsPlusApp's component; onCreateView relies on it already being set
     * when it calls setView.
     */
    @Inject
    QuestionPresenter presenter;

    private LinearLayout firstLayout;
    private NestedScrollView secondLayout;
    private Button writeInAppButton;
    private EditText questionEditText;
    private TextView charactersCounter;
    private CheckBox phoneCheckBox;
    private CheckBox emailCheckBox;
    private TextView phoneContactView;
    private EditText emailEditText;
    private Button sendButton;
    private Button cancelButton;

    public static AskQuestionFragment newInstance() {
        AskQuestionFragment askQuestionFragment = new AskQuestionFragment();
        Bundle args = new Bundle();
        askQuestionFragment.setArguments(args);
        return askQuestionFragment;
    }

    /**
     * An empty question is not sent: the field gets the required-field error, focus and the
     * keyboard. Otherwise the JSON carries question_text plus one contacts value, taken from
     * whichever box is checked.
     */
    private void sendQuestion() {
        String question = questionEditText.getText().toString();
        if (question.isEmpty()) {
            questionEditText.setError(getActivity().getString(R.string.error_field_required));
            questionEditText.requestFocus();
            AndroidUtils.showKeyboard(getActivity(), questionEditText);
        } else {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("question_text", question);
            // onClick keeps one of the two boxes checked, so a single contacts value goes out; if
            // both were checked, the email addProperty runs second and replaces the phone value.
            if (phoneCheckBox.isChecked()) {
                jsonObject.addProperty("contacts", phoneContactView.getText().toString());
            }
            if (emailCheckBox.isChecked()) {
                jsonObject.addProperty("contacts", emailEditText.getText().toString());
            }
            presenter.sendQuestion(jsonObject);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_question, container, false);
        // Registers this fragment as the presenter's JsonCallback before any request can be sent.
        presenter.setView(this);
        firstLayout = (LinearLayout) view.findViewById(R.id.askQuestionFirstLayout);
        secondLayout = (NestedScrollView) view.findViewById(R.id.askQuestionSecondLayout);
        writeInAppButton = (Button) view.findViewById(R.id.writeInAppBtn);
        questionEditText = (EditText) view.findViewById(R.id.ackEditText);
        charactersCounter = (TextView) view.findViewById(R.id.charactersCounterTxt);
        phoneCheckBox = (CheckBox) view.findViewById(R.id.phoneCheckBox);
        emailCheckBox = (CheckBox) view.findViewById(R.id.emailCheckBox);
        phoneContactView = (TextView) view.findViewById(R.id.fPhoneTextView);
        emailEditText = (EditText) view.findViewById(R.id.fEmailEditText);
        sendButton = (Button) view.findViewById(R.id.sendBtn);
        cancelButton = (Button) view.findViewById(R.id.cancelBtn);

        AndroidUtils.hideKeyboardOnTouch(secondLayout, getActivity());

        phoneCheckBox.setChecked(true);
        emailCheckBox.setChecked(false);

        // The phone comes from the USER_PHONE preference and is shown read-only in a TextView,
        // unlike the editable email field.
        phoneContactView.setText(PrefsHelper.getString2(getActivity(), "USER_PHONE"));

        // Shows the current length over 500, for example 0/500 for an empty field; the watcher
        // below refreshes it after each edit.
        charactersCounter.setText(String.valueOf(questionEditText.length()).concat("/500"));
        questionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                charactersCounter.setText(String.valueOf(questionEditText.length()).concat("/500"));
            }
        });

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        writeInAppButton.setOnClickListener(this);
        phoneContactView.setOnClickListener(this);
        emailEditText.setOnClickListener(this);
        phoneCheckBox.setOnClickListener(this);
        emailCheckBox.setOnClickListener(this);
        // Focusing the email field selects email as the contact even without a tap, for example
        // when focus moves there from the question field; callOnClick runs onClick's emailCheckBox
        // case.
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                emailCheckBox.callOnClick();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows meta.message from the response in a one-button dialog, then clears the question; a
     * response lacking meta or message would throw here instead.
     */
    @Override
    public void onSuccess(JsonObject jsonObject) {
        Log2.verbose(TAG, String.valueOf(jsonObject));
        DiyDialog diyDialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
        diyDialog.addText(jsonObject.get("meta").getAsJsonObject().get("message").getAsString());
        diyDialog.addFirstButton("Ок").setOnClickListener((button) -> diyDialog.dismiss());
        diyDialog.show();

        // Clearing the field also fires the TextWatcher, so the counter drops back to 0/500.
        questionEditText.setText("");
    }

    /**
     * Failures show a fixed retry message and leave the typed question in place for another send.
     */
    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        DiyDialog diyDialog = DiyDialog.create(getActivity(), getActivity().getLayoutInflater());
        diyDialog.addText("Не удалось отправить вопрос. Попробуйте ещё раз.");
        diyDialog.addFirstButton("Ок").setOnClickListener((button) -> diyDialog.dismiss());
        diyDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    /**
     * The writeInApp and cancel cases swap which of the two layouts is visible. The checkbox cases
     * set both boxes explicitly, because a CheckBox tap has already toggled the tapped box;
     * without this, tapping the checked box would leave neither checked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.writeInAppBtn:
                firstLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.sendBtn:
                sendQuestion();
                break;
            case R.id.cancelBtn:
                firstLayout.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.GONE);
                break;
            case R.id.phoneCheckBox:
                Log2.verbose(TAG, "phone check");
                phoneCheckBox.setChecked(true);
                emailCheckBox.setChecked(false);
                break;
            case R.id.emailCheckBox:
                Log2.verbose(TAG, "email check");
                AndroidUtils.showKeyboard(getActivity(), emailEditText);
                emailCheckBox.setChecked(true);
                phoneCheckBox.setChecked(false);
                break;
            case R.id.fPhoneTextView:
                // callOnClick only invokes the listener and does not toggle the box, so the
                // phoneCheckBox case above does the checking.
                phoneCheckBox.callOnClick();
                Log2.verbose(TAG, "phone textview click");
                break;
            case R.id.fEmailEditText:
                emailCheckBox.callOnClick();
                Log2.verbose(TAG, "email et click");
                break;
        }
    }
}
