/*
 * Shows the logged-in user's favorite companies in a list inside the host activity's layout.
 * onCreate injects the presenter; onCreateView then attaches this fragment to the presenter as its
 * CompanyLoadCallback, reconfigures the activity's toolbar and views, and starts a load if a user
 * id is stored. Results come back through onCompany, which appends them to the adapter and toggles
 * the empty message, or through onError; both stop the progress bar and the refresh spinner.
 * Pull-to-refresh clears the list and loads again, and onDestroy stops the presenter.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.CompanyImageLoader;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.CompanyLoadCallback;
import ru.gallarex.discount.view.activity.AcCompany;
import ru.gallarex.discount.view.adapters.FavoriteCompanyAdapter;
import ru.gallarex.discount.views.ToolbarController;

public class FavoritesFragment extends Fragment implements CompanyLoadCallback {

    private ListView listView;

    @Inject
    FavoriteCompaniesPresenter presenter;

    private AppCompatActivity activity;

    private FavoriteCompanyAdapter adapter;

    private android.widget.TextView emptyText;

    private SwipeRefreshLayout refreshLayout;

    private CoordinatorLayout coordinatorLayout;

    private ProgressBar progressBar;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // With a null parent the root's XML layout params are not applied; the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.ac_favorites_fragment, null);



        // Cached for later callbacks and for onResume, which runs after this method.
        activity = (AppCompatActivity) getActivity();
        // Attached before any load is requested so that results can reach onCompany or onError.
        presenter.attachView(this);
        emptyText = (TextView) view.findViewById(R.id.AcFavoritesNoFavoriteText);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.ac_favorites_base_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        coordinatorLayout.setBackgroundResource(ThemeResources.getThemeGradient(activity));
        ViewStyler.applyFont(coordinatorLayout, DsPlusApp.regularFont);

        // The toolbar belongs to the activity, not this view, so it is looked up there; the right
        // button gets a transparent image and no listener, so no action is left on it.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(activity, toolbar);

        toolbarController.setRightButtonImage(R.drawable.bg_transparent);
        toolbarController.getRightButton().setOnClickListener(null);
        toolbarController.setTitle(activity.getString(R.string.favorite));
        toolbarController.hideCategorySortTab();
        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        // The adapter starts empty and is filled only by onCompany.
        adapter = new CompanyImageLoader(activity).getAdapter();

        listView = (ListView) view.findViewById(R.id.AcFavoritesListView);
        if (null != listView) {
            listView.setAdapter(adapter);
            // A tap opens the company screen with the tapped item's id, category and name, passing
            // 0 and 0L for the other two arguments.
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                startActivity(AcCompany.newIntent(activity, adapter.getItem(position).getId(), adapter.getItem(position).getCategory(), 0, adapter.getItem(position).getName(), 0L));
            });
        }

        // A non-zero user id means a user is logged in
        if (Integer.parseInt(PrefsHelper.getString2(getContext(), "USER_ID")) != 0) {
            // Stays visible until onCompany or onError hides it.
            progressBar.setVisibility(View.VISIBLE);

            presenter.loadFavoriteCompanies();

        } else {
            // Without a user both the list and the empty message are hidden and no request is
            // made.
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }

        // Clearing first is needed because onCompany appends with addAll: with 3 favorites shown,
        // a refresh without the clear would list 6 rows.
        refreshLayout.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            presenter.loadFavoriteCompanies();
            Log2.verbose("Favorites", "FAVORITE FAVORITE");
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injected before super.onCreate so the presenter is set by the time onCreateView attaches
        // to it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(HttpException exception) {
        // On failure only the loading indicators are cleared; rows already in the adapter stay.
        exception.printStackTrace();
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompany(CompanyObject object) {
        Log2.verbose("Favorites", "onLoadFavoriteCompaniesComplete");
        adapter.addAll(object.getFavoriteCompanies());
        adapter.notifyDataSetChanged();
        // The message depends on this response's list, not on the adapter's count.
        if (object.getFavoriteCompanies().size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        hideRefreshing();
        progressBar.setVisibility(View.GONE);
    }

    private void hideRefreshing() {
        // The refresh layout is only assigned in onCreateView, so it may still be null here.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the presenter's work once the fragment is gone.
            presenter.onStop();
        }
    }

    @Override
    public void onResume() {
        // Reports this screen to analytics under a fixed name each time the fragment resumes.
        AndroidUtils.initAnalytics((DsPlusApp) activity.getApplication(), "Избранные компании");
        super.onResume();
    }
}
