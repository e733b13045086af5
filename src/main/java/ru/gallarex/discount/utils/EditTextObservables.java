/*
 * Turns EditText edits into an RxJava 1 Observable of strings. Each subscription installs its own
 * TextWatcher and removes it on unsubscribe, so two subscribers mean two watchers on the same
 * field.
 */
package ru.gallarex.discount.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Observable;
import rx.subscriptions.Subscriptions;

public class EditTextObservables {

    /**
     * Emits the current text on subscribe, then the new text on every change. Unsubscribing
     * removes the watcher.
     */
    public static Observable<String> textChanges(EditText editText) {
        return Observable.create(subscriber -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Emits from onTextChanged, so programmatic changes count too: setText("")
                    // emits an empty string just as typing does.
                    subscriber.onNext(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // The watcher is attached before the initial value is sent, so an edit made while the
            // subscriber handles that value is not lost.
            editText.addTextChangedListener(watcher);
            // The removal action is registered before the first onNext, so a subscriber that
            // unsubscribes on the initial value still detaches the watcher.
            subscriber.add(Subscriptions.create(() -> editText.removeTextChangedListener(watcher)));
            subscriber.onNext(editText.getText().toString());
        });
    }
}
