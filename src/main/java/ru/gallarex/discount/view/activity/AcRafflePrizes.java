/*
 * The activity is injected with a DrawPresenter, registers itself as the presenter's view, and
 * asks for the draw and the user's tickets in that draw. The presenter answers through the
 * TicketCallback methods: onOneDraw fills the screen and sets the ticket price, onTickets shows
 * the count, and onTicket reloads that count after a ticket is taken. Errors from loading show a
 * toast. The resume and pause hooks report to AppLockManager so the PIN screen can appear after
 * the app has been away, and the presenter is stopped when the activity is destroyed.
 */
package ru.gallarex.discount.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.OneDraw;
import ru.gallarex.discount.model.dto.Ticket;
import ru.gallarex.discount.model.dto.Tickets;
import ru.gallarex.discount.presenter.DrawPresenter;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.TicketCallback;

/**
 * One draw with its prizes and terms, the user's ticket count in it, and a button that takes a
 * ticket at the draw's price. The draw id comes from the DRAWS_ID pref set by DrawsFragment.
 */
public class AcRafflePrizes extends AppCompatActivity implements TicketCallback {

    @Inject
    DrawPresenter presenter;

    /**
     * Read once in onCreate and reused for every load and ticket post.
     */
    private int drawId;
    /**
     * Kept as a string for loadUserTickets and parsed to int only at click time, so a non-numeric
     * value throws NumberFormatException on the tap, not at start.
     */
    private String userId;
    /**
     * Stays 0 until onOneDraw sets it from the loaded draw.
     */
    private int cost;
    private ImageView imageView;
    private TextView titleView;
    private TextView datesView;
    private TextView descriptionView;
    private TextView termsView;
    private TextView costView;
    private TextView ticketsView;
    private Button takeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so presenter is set before any code below or in
        // restored state uses it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_raffle_prizes);

        ViewGroup root = (ViewGroup) findViewById(R.id.rafflePrizesRoot);
        root.setBackgroundResource(ThemeResources.getThemeGradient(this));
        imageView = (ImageView) findViewById(R.id.rafflePrizesImage);
        titleView = (TextView) findViewById(R.id.rafflePrizesTitle);
        datesView = (TextView) findViewById(R.id.rafflePrizesDates);
        descriptionView = (TextView) findViewById(R.id.rafflePrizesDescription);
        termsView = (TextView) findViewById(R.id.rafflePrizesTerms);
        costView = (TextView) findViewById(R.id.rafflePrizesCost);
        ticketsView = (TextView) findViewById(R.id.rafflePrizesTickets);
        takeButton = (Button) findViewById(R.id.rafflePrizesTakeBtn);
        // Runs after all views are found; the font reaches every TextView and Button under the
        // root, the take button included.
        ViewStyler.applyFont(root, DsPlusApp.regularFont);

        drawId = PrefsHelper.getInt2(this, "DRAWS_ID");
        userId = PrefsHelper.getString2(this, "USER_ID");

        // The button is enabled once the draw, and with it the ticket price, has loaded.
        takeButton.setOnClickListener(v -> presenter.sendTicket(
                new Ticket(new Ticket.InnerTicket(drawId, Integer.parseInt(userId), cost))));

        // The view is set before the two load calls so their callbacks have a target.
        presenter.setView(this);
        presenter.loadDraw(drawId);
        // The draw id goes to loadDraw as an int but to loadUserTickets as a string.
        presenter.loadUserTickets(userId, String.valueOf(drawId));
    }

    @Override
    public void onOneDraw(OneDraw result) {
        OneDraw.Draw draw = result.getOneDraw();
        // The price is stored before the button is enabled, so an enabled button posts the loaded
        // cost, not the initial 0.
        cost = draw.getDrawSumm();
        // The image URL in the draw is relative; prefixing Api.baseUrl makes it absolute before
        // Glide loads and center-crops it.
        Glide.with(this).load(Api.baseUrl + draw.getDrawImageUrl()).centerCrop().into(imageView);
        titleView.setText(draw.getDrawTitle());
        datesView.setText(getString(R.string.raffle_dates, draw.getDrawBegin(), draw.getDrawEnd()));
        descriptionView.setText(draw.getDrawDescription());
        termsView.setText(draw.getDrawTerms());
        costView.setText(getString(R.string.raffle_cost, cost));
        takeButton.setEnabled(true);
    }

    @Override
    public void onTickets(Tickets tickets) {
        // The shown count is simply the size of the returned ticket list.
        ticketsView.setText(getString(R.string.raffle_my_tickets, tickets.getTickets().size()));
    }

    @Override
    public void onTicket(Ticket ticket) {
        Toast.makeText(this, R.string.raffle_ticket_taken, Toast.LENGTH_SHORT).show();
        // After a successful post the count is fetched again rather than incremented locally, so
        // it matches the server.
        presenter.loadUserTickets(userId, String.valueOf(drawId));
    }

    @Override
    public void onError(HttpException e) {
        Toast.makeText(this, R.string.raffle_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTicketError(HttpException e) {
        // A ticket error is only printed to the log; unlike the other error callbacks it shows no
        // toast.
        e.printStackTrace();
    }

    /**
     * DrawPresenter reports a failed ticket post here.
     */
    @Override
    public void onDrawError(HttpException e) {
        Toast.makeText(this, R.string.raffle_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are paired with onPause below, so AppLockManager sees each time this
        // screen comes and goes.
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called from onDestroy rather than onStop, so the presenter is stopped once, when this
        // activity instance ends.
        presenter.onStop();
    }
}
