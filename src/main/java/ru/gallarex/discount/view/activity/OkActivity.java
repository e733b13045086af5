package ru.gallarex.discount.view.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Declares no members of its own; all behaviour comes from AppCompatActivity.
 */
public class OkActivity extends AppCompatActivity {

}
