/*
 * Shows a single new TransferFragment, which it supplies to SingleFragmentActivity through
 * createFragment.
 */
package ru.gallarex.discount.view.activity;

import android.support.v4.app.Fragment;

import ru.gallarex.discount.view.fragments.TransferFragment;

public class TransferActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new TransferFragment();
    }
}
