package ru.gallarex.discount.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.EditTextObservables;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;

/**
 * Lock screen that AppLockManager opens after the app has been away. Four digits are checked
 * against the PIN saved by AcNewPinCode; the right one closes this screen, a wrong one clears the
 * field. Back sends the app to the background instead of passing the lock.
 */
public class AcPinCode extends AppCompatActivity {

    private EditText pinEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pin_code);
        findViewById(R.id.pinCodeLayout).setBackgroundResource(ThemeResources.getThemeGradient(this));
        pinEditText = (EditText) findViewById(R.id.pinCodeEditText);
        EditTextObservables.textChanges(pinEditText)
                .filter(pin -> pin.length() == 4)
                .subscribe(this::checkPin);
    }

    private void checkPin(String pin) {
        if (pin.equals(PrefsHelper.getString2(this, "dev.zerooneonezero.PIN_CODE"))) {
            finish();
        } else {
            Toast.makeText(this, R.string.pin_code_wrong, Toast.LENGTH_SHORT).show();
            pinEditText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Recording this screen as the last one paused keeps the screen below from locking again
     * when it comes back after the PIN.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }
}
