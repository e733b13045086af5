/*
 * Shows the current special offers as a list of cards and opens a company screen when one is
 * tapped. onCreate injects the presenter, and onCreateView registers this fragment with it,
 * configures the activity's toolbar and containers, and requests the offers. The presenter answers
 * through onOffers or onError, and both clear the progress and refresh indicators. The offers
 * field and the adapter hold the same list, which the refresh handler empties before reloading.
 * Each onResume reports the screen to analytics.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.OffersPresenter;
import ru.gallarex.discount.model.dto.offers.Offer;
import ru.gallarex.discount.model.dto.offers.Offers;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.OffersCallback;
import ru.gallarex.discount.view.activity.AcCompany;
import ru.gallarex.discount.views.ToolbarController;

public class SpecialDealFragment extends Fragment implements OffersCallback {
    private static final String logTag = SpecialDealFragment.class.getSimpleName();
    private AppCompatActivity activity;
    private SpecialDealAdapter adapter;
    /**
     * The last list delivered by onOffers; the adapter is given this same list, so clearing it
     * empties the adapter too.
     */
    private List<Offer> offers;
    private RecyclerView offersList;
    private FrameLayout mainLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;


    @Inject
    OffersPresenter presenter;

    /**
     * Stops the swipe-refresh animation, and does nothing while refreshLayout is still unassigned.
     */
    private void hideRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_special_deal, container, false);
        activity = (AppCompatActivity) getActivity();
        presenter.setView(this);
        emptyView = (TextView) v.findViewById(R.id.noSpecialDealTxt);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mainLayout = (FrameLayout) v.findViewById(R.id.SpecialDealMainLayout);
        mainLayout.setBackgroundResource(ThemeResources.getThemeGradient(activity));
        offersList = (RecyclerView) v.findViewById(R.id.SpecDealRecView);
        offersList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SpecialDealAdapter(activity);
        // A tapped card opens AcCompany with the holder's company id, source, offer id and company
        // name, plus a fixed 0L.
        adapter.setListener((companyId, source, offerId, companyName) -> startActivity(AcCompany.newIntent(this.activity, companyId, source, offerId, companyName, 0L)));
        offersList.setAdapter(adapter);
        Toolbar bar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController controller = new ToolbarController(activity, bar);
        controller.setTitle(activity.getString(R.string.special_deal));
        controller.hideCategorySortTab();
        controller.setRightButtonImage(R.drawable.bg_transparent);
        controller.getRightButton().setOnClickListener(null);
        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);
        // Shown until onOffers or onError hides it.
        progressBar.setVisibility(View.VISIBLE);

        presenter.loadSpecialOffers();
        refreshLayout.setOnRefreshListener(() -> {
            // Before the first result offers is null and nothing is cleared; after that the shared
            // list is emptied, so the old cards disappear while the reload runs.
            if (adapter != null && offers != null) {
                offers.clear();
                adapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.VISIBLE);
            presenter.loadSpecialOffers();
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so presenter is ready when onCreateView calls
        // setView.
        DsPlusApp.getComponent().inject(this);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onError(HttpException error) {
        error.printStackTrace();
        hideRefresh();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onOffers(Offers o) {
        // o.getOffers() must be non-null, because size() is called on it before any check.
        Log2.verbose(logTag, String.valueOf(o.getOffers().size()));
        offers = o.getOffers();
        // An empty result shows the empty text and leaves the adapter as it was; a non-empty one
        // hides the text and hands the list to the adapter.
        if (!offers.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            adapter.setOffers(offers);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        hideRefresh();
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Binds Offer objects into company-style cards, keeps the list by reference and reports card
     * taps through OfferClickListener.
     */
    private static class SpecialDealAdapter extends RecyclerView.Adapter {
        private final Context context;
        private List<Offer> offers;
        private OfferClickListener listener;

        SpecialDealAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getItemCount() {
            // Reports zero rows until setOffers has been called.
            return offers != null ? offers.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * The listener is attached once per holder and reads the holder's fields at click time, so
         * a recycled holder reports the offer most recently bound to it.
         */
        public OfferViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_company_from_category_nd, parent, false);
            final OfferViewHolder holder = new OfferViewHolder(view);
            holder.cardView.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onOfferClick(holder.companyId, holder.source, holder.offerId, holder.companyName);

                }
            });
            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SpecialDealAdapter.OfferViewHolder offerViewHolder = (SpecialDealAdapter.OfferViewHolder) holder;
            bindOffer(offerViewHolder, position);
        }

        /**
         * Keeps the caller's list itself; the caller then calls notifyDataSetChanged to redraw.
         */
        void setOffers(List<Offer> o) {
            offers = o;
        }

        public void setListener(OfferClickListener listener) {
            this.listener = listener;
        }

        public void bindOffer(final OfferViewHolder holder, int position) {
            Offer temp = offers.get(position);
            holder.companyName = temp.getCompanyName();
            // Company and offer ids are narrowed to int before they are stored in the holder.
            holder.companyId = (int) temp.getCompanyId();
            // Every card from this adapter carries the source "special_deal" into the click
            // listener.
            holder.source = "special_deal";
            holder.offerId = (int) temp.getId();
            // The logo URL is Api.baseUrl followed by the offer's relative image path.
            com.bumptech.glide.Glide.with(context).load(Api.baseUrl + temp.getCompanyImageUrl()).asBitmap()
                    .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                    .into(holder.logoImage);
            holder.titleText.setText(temp.getTitle());
            holder.companyNameText.setText(temp.getCompanyName());
            holder.discountText.setText(String.valueOf(temp.getValue()));
            // The text shows the value as it is, while the badge color is chosen from the value
            // narrowed to int and is applied to both the discount text and the color strip.
            int color = AndroidUtils.getBadgeColor(context, (int) temp.getValue());
            holder.discountText.setTextColor(color);
            holder.colorView.setBackgroundColor(color);
        }


        interface OfferClickListener {
            void onOfferClick(int companyId,String source, int offerId, String companyName);
        }

        /**
         * Holds the card's views plus the ids and name of the bound offer, which the card's click
         * listener reads.
         */
        class OfferViewHolder extends RecyclerView.ViewHolder {

            ImageView logoImage;
            TextView titleText;
            TextView companyNameText;
            TextView discountText;
            CardView cardView;
            int companyId;
            String source;
            int offerId;
            String companyName;
            View colorView;

            OfferViewHolder(View itemView) {
                super(itemView);
                logoImage = (ImageView) itemView.findViewById(R.id.ListItemCompanyFromCategoryLogoImage);
                titleText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryCompanyName);
                companyNameText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryDiscount);
                discountText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryDiscountCircle);
                cardView = (CardView) itemView.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout);
                colorView = itemView.findViewById(R.id.CategoryMenuColorView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because presenter stays null if onCreate injection did not run.
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After super.onResume(), reports this screen to analytics on every call.
        AndroidUtils.initAnalytics((DsPlusApp) getActivity().getApplication(), "Спецпредложения");
    }
}
