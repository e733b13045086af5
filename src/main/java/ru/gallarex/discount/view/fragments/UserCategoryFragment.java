/*
 * Shows one of three company lists in the main pager, chosen by the position passed to
 * newInstance: favorite companies, categories sorted by name, or new companies in the stored city.
 * CompaniesPresenter is injected in onCreate, gets this fragment as its view in onCreateView, and
 * is asked to load on every onResume and each swipe refresh. Result callbacks install a matching
 * adapter on the single RecyclerView, while error callbacks stop the progress bar and refresh
 * indicator. onCategories also saves the id and name pairs of non-empty categories to preferences.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.CompaniesPresenter;
import ru.gallarex.discount.model.dto.Analytics;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.model.dto.category.SimpleCategory;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.adapters.CategoryCompanyAdapter;
import ru.gallarex.discount.view.adapters.CategoryCompaniesAdapter;
import ru.gallarex.discount.view.adapters.CategoriesAdapter;
import ru.gallarex.discount.view.activity.AcCompany;
import ru.gallarex.discount.view.activity.AcCompanyListFromCategory;
import ru.gallarex.discount.view.CategoriesCallback;
import ru.gallarex.discount.views.ToolbarController;

public class UserCategoryFragment extends Fragment implements CategoriesCallback {

    private static final String TAG = UserCategoryFragment.class.getSimpleName();

    @Inject
    CompaniesPresenter presenter;

    private AppCompatActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout rootLayout;
    private CategoriesAdapter adapter;
    private List<Category> categories;
    private ProgressBar progressBar;
    private View rootView;

    private ToolbarController toolbarManager;

    private void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    // Вид списка: 0 - избранные, 1 - категории, 2 - новые компании
    private int position = -1;

    // Вид сортировки компаний
    private String sortField = null;

    /**
     * Chooses the request from position, which starts at -1 and is overwritten from the arguments
     * in onCreate. For any value outside 0 to 2, nothing is requested.
     */
    private void loadCategories() {

        switch (position) {

            case 0:
                presenter.loadFavoriteCompanies();
                break;
            case 1:
                // sortField is set only in this branch and is always "name" when passed.
                sortField = "name";
                // The city id is read from the "CITY" preference at call time, so a changed city
                // applies on the next load.
                presenter.loadCategories(PrefsHelper.getInt2(activity, "CITY"), sortField);
                break;
            case 2:
                presenter.loadNewCompaniesByCity(PrefsHelper.getInt2(activity, "CITY"));
                break;
        }
    }

    /**
     * Storing the kind in the arguments keeps it when the system recreates the fragment.
     */
    public static UserCategoryFragment newInstance(int pos) {

        UserCategoryFragment fragmentFirst = new UserCategoryFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreate(Bundle).
        args.putInt("position.key", pos);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.ac_user_category_nd, container, false);
        // Must be an AppCompatActivity, and the toolbar, drawer container and pager below are
        // found in its layout.
        activity = (AppCompatActivity) getActivity();

        // Relies on presenter having already been injected in onCreate(Bundle).
        presenter.setView(this);

        progressBar = rootView.findViewById(R.id.progressBar);
        rootLayout = rootView.findViewById(R.id.AcUserCategoryBaseLayout);

        rootLayout.setBackgroundResource(ThemeResources.getThemeGradient(activity));

        Toolbar toolbar = activity.findViewById(R.id.ToolbarBar);
        toolbarManager = new ToolbarController(activity, toolbar);
        toolbarManager.setTitle(null);
        toolbarManager.setRightButtonImage(R.drawable.ic_search_with_white_bg);
        toolbarManager.bindSearchDialogButton();

        // The category sort tab is shown here and hidden again by SupportFragment.
        toolbarManager.showCategorySortTab();

        // Hides the drawer container and shows the pager, the opposite of SupportFragment.
        activity.findViewById(R.id.drawer_container).setVisibility(View.GONE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.VISIBLE);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        // Sets the spinner's end offset to twice the action bar height, for example 112 px for a
        // 56 px bar.
        swipeRefresh.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(activity) * 2);

        recyclerView = rootView.findViewById(R.id.AcUserCategoryRecyclerView);

        // Подготовка RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // Добавление разделителей для recyclerView
        recyclerView.addItemDecoration(new LastItemDivider(AndroidUtils.getActionBarSize(activity)));

        // SwipeRefresh
        swipeRefresh.setOnRefreshListener(() -> {
            // Categories are cleared only after a category response has arrived. categories is the
            // list given to the current CategoriesAdapter, and the adapter is notified before the
            // reload starts.
            if (adapter != null && categories != null) {
                recyclerView.removeAllViews();
                categories.clear();
                adapter.notifyDataSetChanged();
            }
            loadCategories();
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate and before onCreateView, which calls
        // presenter.setView.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without it select the
            // favorites list.
            position = getArguments().getInt("position.key");
        }
    }

    // REST METHOD
    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCategories(Categories categoriesResponse) {

        // A fresh list is built for each response, so the list held by an older adapter is not
        // changed.
        categories = new ArrayList<>();
        List<SimpleCategory> simpleCategories = new ArrayList<>();

        for (Category category : categoriesResponse.getCategories()) {

            // Categories with zero companies are dropped from both lists. From counts 5, 0 and 2,
            // only the first and third are kept.
            if (category.getCompaniesCount() != 0) {
                categories.add(category);
                simpleCategories.add(new SimpleCategory((int) category.getId(), category.getName()));
            }
        }
        for (int i = 0; i < simpleCategories.size(); i++)
            Log2.verbose(TAG, simpleCategories.get(i).getCategoryId() + " " + simpleCategories.get(i).getCategoryName() + "\n");

        Gson gson = new Gson();
        String json = gson.toJson(simpleCategories);
        // Replaces the stored JSON on every category response, holding only the id and name pairs
        // of the kept categories.
        PrefsHelper.putString2(getActivity(), "category.simple_category.json", json);

        adapter = new CategoriesAdapter(activity, rootView.getContext(), categories);
        // A click posts category analytics first and then opens the company list for that
        // category.
        adapter.setOnCategoryClickListener((categoryId, label, categoryName, categoryImage) -> {
            Log2.verbose("ID CAT", "" + categoryId);
            Analytics.postCategoryAnalytics(rootView.getContext(), categoryId);
            startActivity(AcCompanyListFromCategory.createIntent(rootView.getContext(), 0, categoryId, categoryName, categoryImage));
        });

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Log2.verbose("CATEGORIES: ", "" + categories.size());

        hideRefreshing();
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Replaces the RecyclerView adapter but leaves the adapter field alone, so the swipe handler
     * still sees the last CategoriesAdapter.
     */
    @Override
    public void onCompany(CompanyObject companyObject) {

        if (companyObject != null) {

            CategoryCompanyAdapter categoryCompanyAdapter = new CategoryCompanyAdapter(activity);

            categoryCompanyAdapter.setListener((companyIdText, categoryName, companyName) -> {

                // parseInt throws NumberFormatException when the id text is not a plain integer.
                int companyId = Integer.parseInt(companyIdText);
                startActivity(AcCompany.newIntent(getActivity(), companyId, categoryName, 0, companyName, 0L));

            });

            categoryCompanyAdapter.setCompanyObject(companyObject);
            recyclerView.setAdapter(categoryCompanyAdapter);
            categoryCompanyAdapter.notifyDataSetChanged();
        }

        // The loading indicators are stopped even when companyObject is null.
        hideRefreshing();
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onCompanyError(Throwable error) {
        error.printStackTrace();
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
        // Only this error path shows a toast; the other error callbacks log and stop the
        // indicators.
        Toast.makeText(activity, activity.getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompanyUpdated(CompanyObject companyObject) {

        if (companyObject != null) {

            CategoryCompaniesAdapter categoryCompaniesAdapter = new CategoryCompaniesAdapter(activity);

            categoryCompaniesAdapter.setOnCompanyClickListener((companyIdText, categoryName, companyName) -> {

                int companyId = Integer.parseInt(companyIdText);
                startActivity(AcCompany.newIntent(getActivity(), companyId, categoryName, 0, companyName, 0L));

            });

            categoryCompaniesAdapter.setCompanyObject(companyObject);
            recyclerView.setAdapter(categoryCompaniesAdapter);
            categoryCompaniesAdapter.notifyDataSetChanged();

            // Here the indicators are stopped only for a non-null companyObject, unlike in
            // onCompany.
            hideRefreshing();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateError(Throwable updateError) {
        updateError.printStackTrace();
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    // LIFE CYCLE
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every onResume call shows the progress bar and fetches again, so the list reloads on each
        // return.
        progressBar.setVisibility(View.VISIBLE);
        loadCategories();
        // Reports the screen to analytics under the name "Категории" on each resume.
        AndroidUtils.initAnalytics((DsPlusApp) getActivity().getApplication(), "Категории");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
