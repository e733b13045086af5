/*
 * Lists one category's items in a RecyclerView, in one of two modes fixed by categoryName: the
 * name Акции shows discounts through DiscountAdapter, and any other name shows companies through
 * CategoryCompaniesAdapter. The injected CategoryPresenter does all loading and answers through
 * the CompanyDiscountsCallback methods. The loading flag, page and pageSize are shared by the
 * scroll listener, the refresh listener and those callbacks. Company mode fetches numbered pages
 * and marks a pending page with a null entry at the end of the list; discount mode asks again for
 * a larger total. onCreate must run first, because it injects the presenter and reads the
 * arguments.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.presenter.CategoryPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.CompanyDiscountsCallback;
import ru.gallarex.discount.view.activity.AcCompany;
import ru.gallarex.discount.view.adapters.CategoryCompaniesAdapter;
import ru.gallarex.discount.view.adapters.DiscountAdapter;

public class CompanyListFragment extends Fragment implements CompanyDiscountsCallback {

    private static final String TAG = CompanyListFragment.class.getSimpleName();

    @Inject
    CategoryPresenter presenter;

    private CompanyObject companyObject;
    /**
     * Set when a request goes out and cleared by every callback; while it is true, the scroll
     * listener requests nothing.
     */
    private boolean loading = false;
    private int categoryId;
    private int companyId;
    /**
     * In company mode this is the page size. In discount mode it is the total count requested,
     * growing to 100 and then 150 with each scroll to the end, and reset to 50 on refresh.
     */
    private int pageSize = 50;
    /**
     * 1-based company page, reset to 1 in onCreateView and on refresh, and stepped back by
     * onUpdateError.
     */
    private int page = 1;
    private int cityId;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CategoryCompaniesAdapter companyAdapter;
    private LastItemDivider itemDecoration;
    private String sortBy;
    private SwipeRefreshLayout refreshLayout;
    private Discount.DiscountsListResponse discountsResponse;
    private DiscountAdapter discountAdapter;
    private String categoryName;
    /**
     * Chooses the sort key in loadCompanies: 0 rating, 1 name, 2 discount. It is 0 when the
     * position argument is absent, as with newInstance.
     */
    private int sortPosition = 0;
    private ProgressBar progressBar;

    public static CompanyListFragment newInstance(int companyId, int categoryId, String categoryName) {
        CompanyListFragment companyListFragment = new CompanyListFragment();
        Bundle args = new Bundle();
        args.putInt("fragment.company.id.key", companyId);
        args.putInt("fragment.category.id.key", categoryId);
        args.putString("fragment.category.name.key", categoryName);
        companyListFragment.setArguments(args);
        return companyListFragment;
    }

    public static CompanyListFragment newInstanceAtPosition(int companyId, int categoryId, String categoryName, int position) {
        CompanyListFragment companyListFragment = new CompanyListFragment();
        Bundle args = new Bundle();
        args.putInt("fragment.company.id.key", companyId);
        args.putInt("fragment.category.id.key", categoryId);
        args.putString("fragment.category.name.key", categoryName);
        args.putInt("fragment.position.key", position);
        companyListFragment.setArguments(args);
        return companyListFragment;
    }

    /**
     * Requests only while the list holds at most pageSize * page entries: after a first page of
     * 50, page is 2 and 50 ≤ 100, so page 2 is requested. A null placeholder is appended first,
     * and onCompanyUpdated or onUpdateError removes it.
     */
    private void loadMoreCompanies(int cityId, int categoryId, int page, int pageSize, String sortBy) {
        if (companyObject.getCompanies().size() <= pageSize * page) {
            companyObject.getCompanies().add(null);
            // The adapter update is posted because this runs from onScrolled, and RecyclerView
            // refuses adapter changes made during a scroll callback.
            recyclerView.post(() -> companyAdapter.notifyDataSetChanged());

            loading = true;
            int cityIdNew = cityId;
            int catIdNew = categoryId;
            int pageNew = page;
            int pageSizeNew = pageSize;
            String sortByNew = sortBy;
            presenter.loadMoreCompaniesByCategory(cityIdNew, catIdNew, pageNew, pageSizeNew, sortByNew);
        }
    }

    /**
     * A sortPosition outside 0–2 leaves sortBy as it was, which is null on first use. Discount
     * mode ignores sortBy and asks for the first pageSize discounts of companyId instead.
     */
    private void loadCompanies() {
        switch (sortPosition) {
            case 0:
                sortBy = "rating";
                break;
            case 1:
                sortBy = "name";
                break;
            case 2:
                sortBy = "discount";
                break;
        }

        if ("Акции".equals(categoryName)) {
            loading = true;
            presenter.loadDiscounts(companyId, cityId, pageSize);
        } else {
            loading = true;
            int cityIdNew = cityId;
            int catIdNew = categoryId;
            int pageNew = page;
            int pageSizeNew = pageSize;
            String sortByNew = sortBy;
            presenter.loadCompaniesByCategory(cityIdNew, catIdNew, pageNew, pageSizeNew, sortByNew);
        }
    }

    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_list, container, false);

        Log2.verbose(TAG, "onCreateView. " + "position: " + sortPosition);

        // onCreateView can run again on the same instance, so paging and the list start over here.
        page = 1;
        // attachView must come before loadCompanies below so the presenter has a target for its
        // answer.
        presenter.attachView(this);
        companyObject = new CompanyObject();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.AcCompanyFromCategoryRecyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(getActivity()) * 2);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        itemDecoration = new LastItemDivider(AndroidUtils.getActionBarSize(getActivity()));
        recyclerView.addItemDecoration(itemDecoration);

        if ("Акции".equals(categoryName)) {
            discountAdapter = new DiscountAdapter(getActivity());
            recyclerView.setAdapter(discountAdapter);

            // Discount taps open AcCompany with an empty category name and the tapped discount id.
            discountAdapter.setListener((companyId, discountId, companyName) -> {
                Intent i = AcCompany.newIntent(getActivity(), companyId, "", discountId, companyName, 0L);
                startActivity(i);
            });
        } else {
            companyAdapter = new CategoryCompaniesAdapter(getActivity());
            recyclerView.setAdapter(companyAdapter);

            // Company ids arrive as strings and are parsed, so a non-numeric id throws
            // NumberFormatException. The adapter's category name is dropped in favour of this
            // fragment's categoryName, with discount id 0.
            companyAdapter.setOnCompanyClickListener((companyId, categoryNameIgnored, companyName) -> {
                int companyIdNew = Integer.parseInt(companyId);
                Intent i = AcCompany.newIntent(getActivity(), companyIdNew, categoryName, 0, companyName, 0L);
                startActivity(i);
            });
        }

        progressBar.setVisibility(View.VISIBLE);
        loadCompanies();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reacts only once the last item is on screen: with 10 children from position 40
                // of 50, 40 + 10 reaches 50 and loading proceeds, unless a request is still
                // pending.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                if (loading || visibleItemCount + pastVisibleItems < totalItemCount) {
                    return;
                }
                // Only a total that is a multiple of pageSize requests the next page. For example,
                // 100 items continue and 60 stop.
                if (totalItemCount % pageSize != 0) {
                    return;
                }

                // page advances before the request; onUpdateError steps it back if the page fails.
                page++;
                if ("Акции".equals(categoryName)) {
                    // Discount mode reloads everything with a larger count, 50 becoming 100, and
                    // onDiscounts then replaces the adapter's data with the whole response.
                    pageSize += 50;
                    loading = true;
                    presenter.loadDiscounts(companyId, cityId, pageSize);
                } else {
                    loadMoreCompanies(cityId, categoryId, page, pageSize, sortBy);
                }
            }
        });

        // Clears whichever adapter's list exists and reloads from the start: pageSize goes back to
        // 50 for discounts, and page goes back to 1 for companies, reusing the sortBy chosen in
        // loadCompanies.
        refreshLayout.setOnRefreshListener(() -> {
            if (discountAdapter != null && discountsResponse != null && discountsResponse.discounts != null) {
                discountsResponse.discounts.clear();
                discountAdapter.notifyDataSetChanged();
            }
            if (companyAdapter != null && companyObject != null && companyObject.getCompanies() != null) {
                companyObject.getCompanies().clear();
                companyAdapter.notifyDataSetChanged();
            }
            if ("Акции".equals(categoryName)) {
                pageSize = 50;
                loading = true;
                presenter.loadDiscounts(companyId, cityId, pageSize);
            } else {
                page = 1;
                loading = true;
                presenter.loadCompaniesByCategory(cityId, categoryId, page, pageSize, sortBy);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is injected before super.onCreate, and the arguments and city are read
        // here, so all are set before onCreateView loads data.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        // When getArguments() returns null, the ids stay 0 and categoryName stays null, so the non-discount
        // path is used everywhere.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("fragment.category.id.key");
            companyId = getArguments().getInt("fragment.company.id.key");
            categoryName = getArguments().getString("fragment.category.name.key");
            sortPosition = getArguments().getInt("fragment.position.key");
        }

        // The city is read once per fragment from the CITY preference and reused by every request.
        cityId = PrefsHelper.getInt2(getActivity(), "CITY");
    }

    /**
     * Clearing loading and both indicators lets a later scroll or pull retry.
     */
    @Override
    public void onError(Throwable error) {
        loading = false;
        hideRefreshing();
        error.printStackTrace();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each discount request already covers every item so far, so the response replaces the adapter
     * data rather than being merged.
     */
    @Override
    public void onDiscounts(Discount.DiscountsListResponse response) {
        if (discountAdapter != null) {
            discountAdapter.setResponse(response);
            discountAdapter.notifyDataSetChanged();
        }
        loading = false;
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The first page replaces companyObject, so later placeholders and appended pages go into the
     * presenter's object.
     */
    @Override
    public void onCompany(CompanyObject companyObject, String city) {
        this.companyObject = companyObject;
        if (companyAdapter != null) {
            companyAdapter.setCity(city);
            companyAdapter.setCompanyObject(companyObject);
            companyAdapter.notifyDataSetChanged();
        }
        loading = false;
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompanyError(Throwable error) {
        error.printStackTrace();
        loading = false;
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompanyUpdated(CompanyObject companyObject, String city) {
        Log2.verbose("COMP", "COUNT: " + this.companyObject.getCompanies().size());
        // Drops the trailing null placeholder added by loadMoreCompanies. A response with no
        // placeholder left, such as one arriving after a refresh, is ignored.
        int last = this.companyObject.getCompanies().size() - 1;
        if (last < 0 || this.companyObject.getCompanies().get(last) != null) {
            return;
        }
        this.companyObject.getCompanies().remove(this.companyObject.getCompanies().size() - 1);
        companyAdapter.notifyItemRemoved(this.companyObject.getCompanies().size() - 1);

        // The new page is appended to the kept list, and the whole list is rebound.
        this.companyObject.getCompanies().addAll(companyObject.getCompanies());
        if (companyAdapter != null) {
            companyAdapter.setCity(city);
            companyAdapter.setCompanyObject(this.companyObject);
            companyAdapter.notifyDataSetChanged();
        }
        loading = false;
    }

    /**
     * Undoes loadMoreCompanies: it removes the null placeholder and steps page back, say from 3 to
     * 2, so the next scroll to the end asks for page 3 again.
     */
    @Override
    public void onUpdateError(Throwable error) {
        error.printStackTrace();
        int last = companyObject.getCompanies().size() - 1;
        if (last >= 0 && companyObject.getCompanies().get(last) == null) {
            companyObject.getCompanies().remove(last);
            page--;
            if (companyAdapter != null) {
                companyAdapter.notifyDataSetChanged();
            }
        }
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onStop();
        }
    }
}
