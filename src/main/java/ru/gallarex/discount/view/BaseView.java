/*
 * Minimal view contract with loading indicator toggles plus a Context for Android resources.
 */
package ru.gallarex.discount.view;

import android.content.Context;

public interface BaseView {

    void showLoading();

    void hideLoading();

    Context getContext();
}
