/*
 * Shows one company discount, one special offer, or a paged list of a company's discounts, and
 * onCreateView picks the mode from the arguments that newInstance sets. onCreateView binds the
 * views, attaches the fragment to the injected DiscountPresenter2 and starts exactly one load. The
 * presenter answers through the OfferDiscountCallback methods, which either fill the header, texts
 * and coupon button or hand the list to DiscountAdapter. The presenter must be injected before
 * onCreateView attaches to it, and onDestroy stops it. In list mode, pageSize, loading and the
 * scroll and refresh listeners share state to fetch ever larger pages or start again from the
 * first one.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.DiscountPresenter2;
import ru.gallarex.discount.model.dto.Analytics;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.offers.Offer;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.adapters.DiscountAdapter;
import ru.gallarex.discount.view.activity.AcCompany;
import ru.gallarex.discount.view.activity.GlobalDiscountActivity;
import ru.gallarex.discount.view.OfferDiscountCallback;

public class DiscountFragment extends Fragment implements OfferDiscountCallback {

    /**
     * Set from DsPlusApp's component in onCreate; every request in this fragment goes through it,
     * and its replies arrive as the callbacks below.
     */
    @Inject
    DiscountPresenter2 presenter;

    private AppCompatActivity activity;
    /**
     * True while a scroll-triggered page request is outstanding; onDiscounts and onDiscountError
     * both clear it, so a failed request also lets the next scroll try again.
     */
    private boolean loading = false;
    /**
     * discountId and companyId come from the arguments and stay 0 when none are given, which
     * selects list mode; cityId is read from preferences under CITY; pageSize is the number of
     * items requested and starts at 10.
     */
    private int discountId, companyId, cityId, pageSize = 10;
    /**
     * Bundle keys used by both newInstance and onCreateView for the category and company name; the
     * two ids use literal keys instead.
     */
    public static String categoryKey = "category.name", companyKey = "company.fragment.name";
    private String category, companyName;
    private LinearLayoutManager layoutManager;
    private ImageView headerImage;
    private ImageView companyLogo;
    private TextView titleView;
    private TextView discountView;
    private TextView datesView;
    private TextView discountTitleView;
    private TextView noDiscountView;
    private TextView descriptionView;
    private TextView discountTypeView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    private NestedScrollView scrollView;

    private Button couponButton;
    private DiscountAdapter adapter;
    private CoordinatorLayout rootLayout;

    /**
     * A non-zero id opens a single item, and category special_deal chooses the offer request over
     * the discount request; for example newInstance(42, 7, "special_deal", name) leads to
     * loadSpecialOffer(42), while id 0 shows company 7's list.
     */
    public static DiscountFragment newInstance(int id, int companyId, String category, String companyName) {

        DiscountFragment discountFragment = new DiscountFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("company.id", companyId);
        bundle.putInt("discount.id", id);
        bundle.putString(categoryKey, category);
        bundle.putString(companyKey, companyName);

        discountFragment.setArguments(bundle);

        return discountFragment;
    }

    /**
     * Hides the single-item header, details and coupon button so that in list mode only the
     * refreshable list remains.
     */
    private void hideViews() {

        appBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        couponButton.setVisibility(View.GONE);
    }

    private void showViews() {

        appBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        couponButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_discount, viewGroup, false);

        // Kept for the later callbacks, which use it for strings, intents and, in onResume, the
        // application.
        activity = (AppCompatActivity) getActivity();

        // Attached before any load call below, so replies have a view to reach.
        presenter.attachView(this);

        appBar = (AppBarLayout) rootView.findViewById(R.id.main_appbar);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.DiscountNestedScrollView);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.DiscountSwipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.DiscountRecyclerView);

        headerImage = (ImageView) rootView.findViewById(R.id.image_header);
        companyLogo = (ImageView) rootView.findViewById(R.id.DiscountCompanyLogoImage);

        titleView = (TextView) rootView.findViewById(R.id.titleTextView);
        datesView = (TextView) rootView.findViewById(R.id.datesTextView);
        discountView = (TextView) rootView.findViewById(R.id.DiscountTextView);
        discountTitleView = (TextView) rootView.findViewById(R.id.discountTitleTextView);
        descriptionView = (TextView) rootView.findViewById(R.id.descriptionTextView);
        noDiscountView = (TextView) rootView.findViewById(R.id.NoDiscountTxt);
        discountTypeView = (TextView) rootView.findViewById(R.id.DiscountTypeTxt);

        couponButton = (Button) rootView.findViewById(R.id.DiscountToCouponBtn);

        rootLayout = (CoordinatorLayout) rootView.findViewById(R.id.FragDiscountMainFrag);
        rootLayout.setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));

        // The refresh spinner's end position is set to two action bar heights from the top.
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(getActivity()) * 2);

        cityId = PrefsHelper.getInt2(getContext(), "CITY");

        // Without arguments every id stays 0, and the list branch below is taken; the first
        // condition then stops evaluation before category is read.
        if (getArguments() != null) {

            discountId = getArguments().getInt("discount.id");
            companyId = getArguments().getInt("company.id");

            category = getArguments().getString(categoryKey);
            companyName = getArguments().getString(companyKey);
        }

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LastItemDivider(AndroidUtils.getActionBarSize(getActivity())));

        adapter = new DiscountAdapter(getActivity());

        recyclerView.setAdapter(adapter);

        // Tapping a list row opens AcCompany for that row's company and discount; the lambda's
        // discountId is the row's value, not this fragment's field, and the remaining intent
        // arguments are fixed at an empty string and 0L.
        adapter.setListener((id, discountId, title) -> startActivity(AcCompany.newIntent(getActivity(), id, "", discountId, title, 0L)));

        // The three branches set the starting visibility and choose one request: a single
        // discount, a single special offer, or the first page of the list with pageSize 10.
        if (discountId != 0 && !category.equals("special_deal")) {

            showViews();

            refreshLayout.setVisibility(View.GONE);

            presenter.loadDiscount(discountId);
        }
        else if (discountId != 0 && category.equals("special_deal")) {

            showViews();

            refreshLayout.setVisibility(View.GONE);
            presenter.loadSpecialOffer(discountId);
        }
        else {

            hideViews();

            refreshLayout.setVisibility(View.VISIBLE);
            presenter.loadDiscounts(companyId, cityId, pageSize);
        }

        // Loads the next page once the end of the list is reached
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Despite their names, these hold the number of attached rows, the total item
                // count and the first visible position; for example 5 rows on screen starting at
                // position 15 of 20 items gives 5 + 15 >= 20, so a request fires.
                int firstVisibleItems = layoutManager.getChildCount();
                int totalItemCounts = layoutManager.getItemCount();
                int displayItemCounts = layoutManager.findFirstVisibleItemPosition();

                // The loading flag lets only one page request run at a time; onDiscounts and
                // onDiscountError clear it. Each trigger asks for 10 more items than before, so after
                // two triggers
                // pageSize is 30 and the request covers the whole list again.
                if (!loading && (firstVisibleItems + displayItemCounts >= totalItemCounts)) {
                    loading = true;
                    pageSize += 10;

                    presenter.loadDiscounts(companyId, cityId, pageSize);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // A pull to refresh starts again from 10 items without touching loading; onDiscounts or
        // onDiscountError stops the spinner when the reply comes.
        refreshLayout.setOnRefreshListener(() -> {

            pageSize = 10;

            presenter.loadDiscounts(companyId, cityId, pageSize);
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injection runs before super.onCreate, so presenter is set well before onCreateView
        // attaches to it.
        DsPlusApp.getComponent().inject(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Only logs the stack trace; it neither clears loading nor stops the spinner.
     */
    @Override
    public void onError(HttpException e) {

        e.printStackTrace();
    }

    @Override
    public void onDiscount(Discount.DiscountResponse response) {

        // The coupon button is wired only once a discount has arrived; a click posts analytics and
        // opens GlobalDiscountActivity with this fragment's company and discount ids and type
        // TYPE_DISCOUNT.
        couponButton.setVisibility(View.VISIBLE);
        couponButton.setOnClickListener(v -> {

            Analytics.postCouponAnalytics(activity);

            Intent intent = new Intent(activity, GlobalDiscountActivity.class);

            intent.putExtra("EXTRA_ID", companyId);
            intent.putExtra("DISCOUNT_ID_KEY", discountId);
            intent.putExtra("EXTRA_TYPE", "TYPE_DISCOUNT");

            startActivity(intent);
        });

        discountTypeView.setText(activity.getString(R.string.event_from));
        Discount discount = response.discount;
        // Both image loads are skipped once the host activity is finishing, but the texts below
        // are still set.
        if (!getActivity().isFinishing()) {

            Glide.with(getContext())
                    .load(Api.apiBaseUrl + discount.image_url)
                    .into(headerImage);
            // The logo uses the same image URL as the header, centre-cropped and cut to a circle.
            Glide.with(getContext())
                    .load(Api.apiBaseUrl + discount.image_url)
                    .asBitmap()
                    .centerCrop()
                    .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())})
                    .into(companyLogo);
        }
        titleView.setText(discount.companyName);
        // Stores the company name in a static field of PrefsHelper, which outlives this fragment.
        PrefsHelper.companyNameKey = discount.companyName;
        discountTitleView.setText(discount.title);
        datesView.setText(activity.getString(R.string.valid_until, discount.getDates()));
        descriptionView.setText(discount.description);
        // couponDiscount is shown as a number followed by a percent sign, so 15 becomes 15%.
        discountView.setText(String.valueOf(discount.couponDiscount).concat("%"));
    }

    @Override
    public void onDiscounts(Discount.DiscountsListResponse response) {

        // adapter is created in onCreateView, so a reply that comes without it only resets loading
        // and the spinner.
        if (adapter != null) {
            // An empty reply shows the no-discounts message and leaves the adapter's current rows
            // in place; a non-empty reply replaces the adapter data wholesale, which suits
            // requests that ask for the whole, larger list each time.
            if (response.discounts.size() == 0) {

                noDiscountView.setVisibility(View.VISIBLE);
            }
            else {

                noDiscountView.setVisibility(View.GONE);
                adapter.setResponse(response);
                adapter.notifyDataSetChanged();
            }
        }
        // Cleared on every reply, so the scroll listener may ask for the next, larger page.
        loading = false;
        stopRefreshing();
    }

    @Override
    public void onOffer(OfferObject offer) {

        // Wired the same way as in onDiscount, except that the click sends type TYPE_SPECIAL_DEAL.
        couponButton.setVisibility(View.VISIBLE);
        couponButton.setOnClickListener(v -> {

            Analytics.postCouponAnalytics(activity);

            Intent intent = new Intent(activity, GlobalDiscountActivity.class);

            intent.putExtra("EXTRA_ID", companyId);
            intent.putExtra("DISCOUNT_ID_KEY", discountId);
            intent.putExtra("EXTRA_TYPE", "TYPE_SPECIAL_DEAL");

            startActivity(intent);
        });
        discountTypeView.setText(activity.getString(R.string.special_deal_from));
        Offer offer2 = offer.getOffer();
        Log2.verbose("SPEC", offer2.toString());
        Log2.verbose("SPEC", offer2.getCompanyDescription() + "");
        if (!getActivity().isFinishing()) {

            Glide.with(getContext())
                    .load(Api.apiBaseUrl + offer2.getCompanyImageUrl())
                    .into(headerImage);
            Glide.with(getContext())
                    .load(Api.apiBaseUrl + offer2.getCompanyImageUrl())
                    .asBitmap()
                    .centerCrop()
                    .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(getContext())})
                    .into(companyLogo);
        }
        PrefsHelper.companyNameKey = offer2.getCompanyName();
        titleView.setText(offer2.getCompanyName());
        discountTitleView.setText(offer2.getTitle());
        // Offers show no dates line, so the view is hidden rather than filled.
        datesView.setVisibility(View.GONE);
        descriptionView.setText(offer2.getDescription());
        discountView.setText(String.valueOf(offer2.getValue()).concat("%"));
    }

    @Override
    public void onDiscountError(HttpException e) {

        // A failed list request frees the loading flag and stops the spinner, so the user can
        // scroll or pull again.
        loading = false;
        stopRefreshing();

        e.printStackTrace();
    }

    @Override
    public void onOfferError(HttpException e) {

        e.printStackTrace();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // presenter is null only if injection never ran; otherwise it is stopped here, pairing
        // with attachView in onCreateView.
        if (presenter != null) {

            presenter.onStop();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // The screen name is a fixed prefix plus companyName, which reads as null when no
        // arguments were given.
        AndroidUtils.initAnalytics((DsPlusApp) activity.getApplication(), "Акция компании - " + companyName);
    }

    private void stopRefreshing() {

        // refreshLayout is null until onCreateView has run, and the check keeps this call harmless
        // before then.
        if (refreshLayout != null) {

            refreshLayout.setRefreshing(false);
        }
    }
}
