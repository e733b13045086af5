/*
 * Lets the user choose a four-digit PIN by typing it twice, then stores it in preferences and
 * moves on to CityListActivity. The text changes of both fields are observed. Reaching four
 * characters in the first field moves focus to the second. The Next button is enabled when the
 * first field has four characters and equals the second. Two complete but different entries show a
 * message, clear both fields and refocus the first.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rx.Observable;

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.EditTextObservables;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;

public class AcNewPinCode extends AppCompatActivity {

    private static final String TAG = AcNewPinCode.class.getSimpleName();

    private EditText newPinEditText;
    private EditText confirmPinEditText;
    private Button nextButton;
    private LinearLayout mainLayout;

    private TextView.OnEditorActionListener editorActionListener = (view, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_DONE){
            savePinAndProceed();
            return true;
        }
        return false;
    };

    /**
     * Stores the first field's text, which equals the confirmation when the button is enabled.
     * finish removes this screen, so back from the city list does not return to PIN entry.
     */
    private void savePinAndProceed() {
        PrefsHelper.putString(this, "dev.zerooneonezero.PIN_CODE", newPinEditText.getText().toString());
        startActivity(new Intent(this, CityListActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_new_pin_code);
        newPinEditText = (EditText) findViewById(R.id.newPinEditText);
        confirmPinEditText = (EditText) findViewById(R.id.confirmPinEditText);
        nextButton = (Button) findViewById(R.id.nextBtn);
        // The button stays disabled until the combined check below first emits true.
        nextButton.setEnabled(false);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        AndroidUtils.hideKeyboardOnTouch(mainLayout, this);
        findViewById(R.id.mainLayout).setBackgroundResource(ThemeResources.getThemeGradient(this));

        Observable<String> newPinObservable = EditTextObservables.textChanges(newPinEditText);
        Observable<String> confirmPinObservable = EditTextObservables.textChanges(confirmPinEditText);

        Observable.just(
                newPinObservable.subscribe((rx.functions.Action1<String>) newPin -> {
                    // Focus moves at exactly four characters, so a complete first entry jumps
                    // straight to confirmation.
                    if (newPin.length() == 4){
                        confirmPinEditText.requestFocus();
                    }
                })
        );

        // combineLatest waits until both fields have emitted and then re-runs on each change. For
        // example, "1234" and "1234" give true, while "1234" and "123" give false.
        Observable.combineLatest(newPinObservable, confirmPinObservable, (newPin, confirmPin) -> {
            boolean isNewPinLengthIsRight = newPin.length() == 4;
            boolean isNewPinsEquals = newPin.equals(confirmPin);
            return (isNewPinLengthIsRight && isNewPinsEquals);
        }).subscribe((rx.functions.Action1<Boolean>) enable -> {
            nextButton.setEnabled(enable);
        });

        Observable.combineLatest(newPinObservable, confirmPinObservable, (newPin, confirmPin) -> {
            // Both lengths must be four, so the mismatch message does not fire while the second
            // entry is still being typed. For example, "1234" and "12" give false, while "1234"
            // and "1243" give true.
            boolean isNewPinsValid = newPin.length() == 4 && confirmPin.length() == 4;
            boolean isNewPinsEquals = newPin.equals(confirmPin);
            return isNewPinsValid && !isNewPinsEquals;
        }).subscribe((rx.functions.Action1<Boolean>) isNotMach -> {
            if (isNotMach){
                Toast.makeText(this, R.string.pass_not_match, Toast.LENGTH_SHORT).show();
                // Clearing both fields makes the user restart from the first field, which gets
                // focus again next.
                newPinEditText.setText("");
                confirmPinEditText.setText("");
                newPinEditText.requestFocus();
            }
        });

        nextButton.setOnClickListener(v -> {
            savePinAndProceed();
        });

    }

}
