/*
 * Shows the seller's PIN and lets the seller ask for a new one. onCreate injects and registers
 * PinPresenter, wires the views, and calls loadCurrentPin. The button hides the confirmation
 * message and calls loadNewPin. onJsonUpdate reads the "pin" member, and onJson reads the "newpin"
 * member and also reveals the message. onError hides the message, while onUpdateError only logs.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.presenter.PinPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.JsonUpdateCallback;

public class AcSellerPinCode extends AppCompatActivity implements JsonUpdateCallback {

    @Inject
    PinPresenter presenter;

    private Toolbar toolbar;
    private LinearLayout mainLayout;
    private ImageView backgroundImage;

    private TextView pinText, newPinMessage;
    private Button newPinButton;


    /**
     * get returns null when "newpin" is absent, and getAsString on that null then throws
     * NullPointerException.
     */
    @Override
    public void onJson(JsonObject object) {
        JsonElement json = object.get("newpin");
        String pin = json.getAsString();
        pinText.setText(pin);
        newPinMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(HttpException t) {
        newPinMessage.setVisibility(View.INVISIBLE);
        t.printStackTrace();
    }

    /**
     * Shows the "pin" member without touching the message, so a current-PIN reply never claims
     * that a new PIN was made.
     */
    @Override
    public void onJsonUpdate(JsonObject object) {
        JsonElement json = object.get("pin");
        String pin = json.getAsString();
        pinText.setText(pin);
    }

    @Override
    public void onUpdateError(HttpException t) {
        t.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_seller_pin_nd);
        // setView must follow injection and come before loadCurrentPin, so the reply has a view to
        // reach.
        presenter.setView(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        backgroundImage = (ImageView) findViewById(R.id.sellerPinImageView);
        pinText = (TextView) findViewById(R.id.pinTextView);
        newPinMessage = (TextView) findViewById(R.id.newPinMessage);
        newPinButton = (Button) findViewById(R.id.newPinButton);


        ViewStyler.applyTypeface(mainLayout, DsPlusApp.regularFont);

        Glide.with(this)
                .load("")
                .placeholder(R.drawable.saler_bg)
                .centerCrop()
                .into(backgroundImage);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_nd);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        presenter.loadCurrentPin();

        newPinButton.setOnClickListener(v -> {
            // Hiding the message before the request means it reappears only once a new PIN arrives
            // in onJson.
            newPinMessage.setVisibility(View.INVISIBLE);
            presenter.loadNewPin();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Пин код продавца");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop is passed to the presenter each time the activity leaves the foreground. The
        // null check covers a stop before injection.
        if (presenter != null) presenter.onStop();
    }
}
