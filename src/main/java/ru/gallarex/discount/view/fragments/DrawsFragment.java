/*
 * Lists the prize draws for the city stored under CITY and opens a draw's prizes screen when a row
 * is tapped. onCreateView sets up the host activity's toolbar and panels, attaches the fragment to
 * DrawsPresenter and requests the draws. onDraws builds a DrawsAdapter on the returned list; the
 * fragment keeps that same list and clears it on refresh. For each bound row the adapter starts
 * its own TicketsPresenter request for the user's tickets in that draw, and the reply turns the
 * user's share of the draw's tickets into a percentage chance. A RowTickets object per request,
 * checked against the holder's pendingTickets, keeps late replies off a row that has since been
 * rebound.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.DrawsPresenter;
import ru.gallarex.discount.presenter.TicketsPresenter;
import ru.gallarex.discount.model.dto.Draws;
import ru.gallarex.discount.model.dto.Tickets;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.view.activity.AcRafflePrizes;
import ru.gallarex.discount.view.DrawsCallback;
import ru.gallarex.discount.view.TicketsCallback;

public class DrawsFragment extends Fragment implements DrawsCallback {

    /**
     * Injected in onCreate after super.onCreate, which still comes before onCreateView, where the
     * presenter is attached.
     */
    @Inject
    DrawsPresenter drawsPresenter;

    private AppCompatActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private DrawsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView messageView;
    private FrameLayout contentFrame;
    private View rootView;
    private ProgressBar progressBar;

    /**
     * Starts empty, so the refresh listener can clear it before any reply; after onDraws it is the
     * very list the adapter reads, so clearing it empties the adapter too.
     */
    private List<Draws.Draw> draws = new ArrayList<>();

    /**
     * Binds each draw to a row and fills the row's win chance from a tickets request made for that
     * row; the list it receives is shared with the fragment, not copied.
     */
    public static class DrawsAdapter
            extends RecyclerView.Adapter<DrawsAdapter.DrawsViewHolder> implements TicketsCallback {

        /**
         * Injected and attached in the constructor; row requests use fresh TicketsPresenter
         * instances, whose replies reach onTickets through RowTickets.
         */
        @Inject
        TicketsPresenter ticketsPresenter;
        private List<Draws.Draw> draws;
        private Context context;
        private OnItemClickListener listener;
        /**
         * ticketsTotal and currentHolder are the inputs that onTickets reads; RowTickets sets both
         * just before each call.
         */
        private float ticketsTotal;
        private DrawsViewHolder currentHolder;

        public DrawsAdapter(Context context, List<Draws.Draw> itemList) {

            // Injection has to happen before attachView below, or ticketsPresenter would still be
            // null.
            DsPlusApp.getComponent().inject(this);

            this.draws = itemList;
            this.context = context;

            ticketsPresenter.attachView(this);
        }

        @Override
        public int getItemCount() {

            // Reads the shared list directly, so changes the fragment makes appear after a notify.
            return this.draws.size();
        }

        @Override
        public DrawsViewHolder onCreateViewHolder(final ViewGroup parent, int type) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_draws_nd, parent, false);
            final DrawsViewHolder drawsViewHolder = new DrawsViewHolder(itemView);

            ViewStyler.applyFont(drawsViewHolder.itemLayout, DsPlusApp.regularFont);

            // The listener is set once per holder and reads adapterPosition at click time, so a
            // recycled holder reports the value from its latest bind.
            drawsViewHolder.itemLayout.setOnClickListener(v -> {

                if (listener != null) {

                    listener.onItemClick(drawsViewHolder.adapterPosition);
                }
            });

            return drawsViewHolder;
        }

        public void setListener(OnItemClickListener listener) {

            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(DrawsViewHolder drawsViewHolder, int position) {

            drawsViewHolder.coloredView.setBackgroundColor(ThemeResources.getSecondaryGradientStart(context));

            // Stored so the click listener set in onCreateViewHolder can report it later.
            drawsViewHolder.adapterPosition = drawsViewHolder.getAdapterPosition();

            Log2.verbose("DR", "http://server.example/" + draws.get(position).getDrawImageUrl());

            Glide.with(context).load(Api.baseUrl + draws.get(position).getDrawImageUrl()).centerCrop().into(drawsViewHolder.image);

            drawsViewHolder.companyNameView.setText(draws.get(position).getDrawTitle());
            // Shows the draw's total ticket count after the involved label; the same count is the
            // denominator of the chance.
            drawsViewHolder.ticketsCountView.setText(context.getString(R.string.involved).concat(String.valueOf(draws.get(position).getDrawTicketsCount())));

            // ticketsTotal and currentHolder are overwritten on every bind, so each row's request
            // goes through its own presenter, which sets them back to that row before onTickets.
            ticketsTotal = draws.get(position).getDrawTicketsCount();

            currentHolder = drawsViewHolder;

            // A new presenter is made for each bind, and rowTickets is recorded as pendingTickets
            // before the load, which makes it the only reply this holder will accept.
            TicketsPresenter rowPresenter = new TicketsPresenter();
            RowTickets rowTickets = new RowTickets(drawsViewHolder, ticketsTotal);
            drawsViewHolder.pendingTickets = rowTickets;
            rowPresenter.attachView(rowTickets);
            // The request is keyed by the user id stored under USER_ID and by the draw's id.
            rowPresenter.loadTickets(PrefsHelper.getString2(context, "USER_ID"), String.valueOf(draws.get(position).getDrawId()));

            drawsViewHolder.costView.setText(context.getString(R.string.coast).concat(String.valueOf(draws.get(position).getDrawSumm())));
        }

        @Override
        public void onError(HttpException e) {

            e.printStackTrace();
        }

        @Override
        public void onTickets(Tickets tickets) {

            // percentageWin stays 0 when the draw has no tickets at all, and that hides the chance
            // line below.
            float ticketsCount, percentageWin = 0;

            ticketsCount = tickets.getTickets().size();

            // With 3 user tickets out of 120 the chance is 2.5; with none it is worked out as for
            // one ticket, 1/120*100 = 0.83, so the row still shows a chance.
            if (ticketsTotal != 0) {

                if (ticketsCount != 0) {

                    percentageWin = (ticketsCount / ticketsTotal) * 100;
                }
                else {

                    percentageWin = (1f / ticketsTotal) * 100;
                }
            }

            // Capped because the user's count can exceed the stored total; 5 of 4 would otherwise
            // give 125.
            if (percentageWin > 100) {

                percentageWin = 100;
            }

            if (percentageWin > 0) {

                // Formatted to two decimals in the Russian locale, so 2.5 shows as 2,50 after the
                // chance label.
                currentHolder.chanceView.setText(context.getString(R.string.chance).concat(String.format(new Locale("ru"), "%.2f", percentageWin)));
                currentHolder.chanceLayout.setVisibility(View.VISIBLE);
            }
            else {

                currentHolder.chanceLayout.setVisibility(View.GONE);
            }
        }

        /**
         * One row's ticket reply: restores that row's holder and total, then shows the chance.
         */
        private class RowTickets implements TicketsCallback {
            private final DrawsViewHolder holder;
            private final float total;

            RowTickets(DrawsViewHolder holder, float total) {
                this.holder = holder;
                this.total = total;
            }

            @Override
            public void onTickets(Tickets tickets) {
                // A holder that was rebound after this request points at a newer RowTickets, so
                // this older reply is dropped.
                if (holder.pendingTickets != this) {
                    return;
                }
                // Both shared fields are written right before the delegate call that reads them,
                // so nothing may run in between.
                currentHolder = holder;
                ticketsTotal = total;
                DrawsAdapter.this.onTickets(tickets);
            }

            @Override
            public void onError(HttpException e) {
                // Errors only reach the adapter's stack-trace logging, and the row's chance line
                // keeps its previous state.
                DrawsAdapter.this.onError(e);
            }
        }

        public interface OnItemClickListener {

            void onItemClick(int position);
        }

        class DrawsViewHolder
                extends RecyclerView.ViewHolder {
            /**
             * The position captured at bind time, read by the row's click listener.
             */
            public int adapterPosition;
            /**
             * The RowTickets of the latest request for this holder; older replies are compared
             * against it.
             */
            TicketsCallback pendingTickets;
            ImageView image;
            TextView companyNameView;
            TextView ticketsCountView;
            LinearLayout itemLayout;
            LinearLayout chanceLayout;
            LinearLayout coloredView;
            TextView chanceView;
            TextView costView;

            DrawsViewHolder(View itemView) {

                super(itemView);
                this.image = itemView.findViewById(R.id.DrawsItemMainImage);
                this.companyNameView = itemView.findViewById(R.id.DrawsItemCompanyName);
                this.ticketsCountView = itemView.findViewById(R.id.DrawsItemTicketsCount);
                this.itemLayout = itemView.findViewById(R.id.DrawsItemBaseLayout);
                this.chanceLayout = itemView.findViewById(R.id.ChanceToWinLayout);
                this.chanceView = itemView.findViewById(R.id.ChanceToWinTxt);
                this.costView = itemView.findViewById(R.id.CoastTxt);
                this.coloredView = itemView.findViewById(R.id.DrawsItemColoredView);
            }
        }
    }

    private void stopRefreshing() {

        if (refreshLayout != null) {

            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params from the XML root are not applied.
        rootView = inflater.inflate(R.layout.ac_draws_nd, null);

        activity = (AppCompatActivity) getActivity();

        drawsPresenter.attachView(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        contentFrame = (FrameLayout) rootView.findViewById(R.id.AcDrawsNdBaseLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        contentFrame.setBackgroundResource(ThemeResources.getThemeGradient(activity));

        // The toolbar, drawer_container and MainActivityViewPager are looked up in the host
        // activity, so that activity must contain these views.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(activity, toolbar);
        toolbarController.setTitle(activity.getString(R.string.draws));
        toolbarController.setRightButtonImage(R.drawable.ic_help);
        // The help button opens a dialog with the draws help text and one button that closes it.
        toolbarController.getRightButton().setOnClickListener(v -> {

            DiyDialog diyDialog = DiyDialog.create(activity, activity.getLayoutInflater());

            diyDialog.addText(activity.getString(R.string.help_draws_text));
            diyDialog.addFirstButton("Ок").setOnClickListener(v1 -> diyDialog.dismiss());

            diyDialog.show();
        });
        toolbarController.hideCategorySortTab();

        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        ViewStyler.applyFont(contentFrame, DsPlusApp.regularFont);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.AcDrawsNdRecyclerView);
        messageView = (TextView) rootView.findViewById(R.id.AcDrawsNdMessageTxt);

        recyclerView.addItemDecoration(new LastItemDivider(AndroidUtils.getActionBarSize(activity)));
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(activity) * 2);

        // The first load; onDraws or onError hides the progress bar when the reply arrives.
        drawsPresenter.loadDraws(PrefsHelper.getInt2(activity, "CITY"));

        // Clearing the shared list and notifying empties the visible rows before the reload, and
        // onDraws then installs a new adapter.
        refreshLayout.setOnRefreshListener(() -> {

            if (adapter != null) {

                if (draws != null) {

                    draws.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            drawsPresenter.loadDraws(PrefsHelper.getInt2(activity, "CITY"));
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DsPlusApp.getComponent().inject(this);
    }

    @Override
    public void onError(HttpException e) {

        stopRefreshing();

        e.printStackTrace();

        // Errors stop the spinner and hide the progress bar but keep whatever rows or message were
        // already shown.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDraws(Draws response) {

        // The fragment takes the reply's list, which the new adapter below also holds.
        draws = response.getDraws();

        // For an empty reply any previous adapter stays attached with its own list.
        if (draws.size() == 0) {

            messageView.setVisibility(View.VISIBLE);
        }
        else {

            messageView.setVisibility(View.GONE);

            // A new adapter is built for every non-empty reply, and each one injects and attaches
            // its own TicketsPresenter.
            adapter = new DrawsAdapter(rootView.getContext(), draws);
            // The chosen draw id is passed on through preferences under DRAWS_ID; the intent
            // itself carries no extras.
            adapter.setListener(pos -> {
                int drawId = draws.get(pos).getDrawId();
                PrefsHelper.putInt2(activity, "DRAWS_ID", drawId);
                startActivity(new Intent(activity, AcRafflePrizes.class));
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

            adapter.notifyDataSetChanged();
        }

        stopRefreshing();

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (drawsPresenter != null) {

            // Stops the presenter attached in onCreateView; the adapters' tickets presenters are
            // not stopped here.
            drawsPresenter.onStop();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        AndroidUtils.initAnalytics((DsPlusApp) activity.getApplication(), "Список розыгрышей");
    }
}
