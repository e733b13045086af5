package ru.gallarex.discount.view.activity;

import android.support.v7.app.e_2;

/**
 * Declares no members of its own; all behaviour comes from e_2.
 */
public class OkActivity extends e_2 {

}
