package ru.gallarex.discount.view.activity;

import android.support.v4.app.i;

import ru.gallarex.discount.view.fragments.TransferFragment;

/**
 * Hosts one TransferFragment, created anew each time the override is called.
 */
public class TransferActivity extends SingleFragmentActivity {

    @Override
    protected i registerConnectivityReceiver() {
        return new TransferFragment();
    }
}
