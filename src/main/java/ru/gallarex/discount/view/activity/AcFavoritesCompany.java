/*
 * Lists the user's favorite companies, loaded through an injected FavoriteCompaniesPresenter that
 * reports back through the CompanyLoadCallback methods. onCreate injects dependencies, attaches to
 * the presenter, styles and wires the screen, and makes list taps open AcCompany for the tapped
 * company. A load is requested on every onResume and on each pull-to-refresh. onCompany replaces
 * the adapter contents and toggles the empty message; onError shows the message and stops the
 * refresh spinner. onStop detaches from the presenter.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.CompanyImageLoader;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.presenter.FavoriteCompaniesPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.CompanyLoadCallback;
import ru.gallarex.discount.view.adapters.FavoriteCompanyAdapter;
import ru.gallarex.discount.views.BottomNavHelper;
import ru.gallarex.discount.views.ToolbarController;
import ru.gallarex.discount.views.drawer.DrawerController;
import ru.gallarex.discount.views.drawer.DrawerItems;

public class AcFavoritesCompany extends BaseActivity implements CompanyLoadCallback{

    private static final String LOG_TAG = AcFavoritesCompany.class.getSimpleName();

    /**
     * Filled by DsPlusApp.getComponent().inject in onCreate. The field is not private because
     * Dagger field injection cannot reach private fields.
     */
    @Inject
    FavoriteCompaniesPresenter presenter;

    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private FavoriteCompanyAdapter favoritesAdapter;
    private TextView emptyText;
    private View toolbarLining;
    private View bottomViewLining;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private DrawerController drawerController;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout botNavFrame;

    @Override
    public void onError(HttpException e) {
        e.printStackTrace();
        emptyText.setVisibility(View.VISIBLE);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onCompany(CompanyObject companyObject) {
        Log2.info(LOG_TAG, "favoriteCompanies: " + companyObject.getFavoriteCompanies().toString());
        // Each load (every onResume and pull-to-refresh) brings the whole list, so it replaces the shown one.
        favoritesAdapter.clear();
        favoritesAdapter.addAll(companyObject.getFavoriteCompanies());
        favoritesAdapter.notifyDataSetChanged();
        // The empty message is the same view onError shows. Here it follows the size of the loaded
        // list: visible for zero companies, hidden otherwise.
        if (companyObject.getFavoriteCompanies().isEmpty()){
            emptyText.setVisibility(View.VISIBLE);
        } else{
            emptyText.setVisibility(View.GONE);
        }
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate and before attachView below, so the presenter field
        // is set by the time anything uses it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_favorites_red);
        // Attaching before the views are found is fine, because results only come after a load
        // request. The first request is in onResume, by which time the adapter and emptyText
        // exist.
        presenter.attachView(this);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.ac_favorites_base_layout);
        botNavFrame = (FrameLayout) findViewById(R.id.AcFavoriteBotNavViewFrame);
        botNavFrame.setVisibility(View.VISIBLE);
        ViewStyler.applyFont(coordinatorLayout, DsPlusApp.regularFont);
        coordinatorLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));
        toolbarLining = findViewById(R.id.toolbarLining);
        toolbarLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining = findViewById(R.id.bottomViewLining);
        bottomViewLining.setBackgroundResource(ThemeResources.getThemeGradient(this));
        bottomViewLining.setAlpha(0.85f);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The spinner scales in and travels from offset 0 to twice the action bar height, so it
        // ends below the toolbar. For example, a 56 px bar gives 112 px.
        swipeRefresh.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(this) * 2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(this, toolbar, R.drawable.ic_back_arrow_round, getString(R.string.favorite), R.drawable.bg_transparent);
        toolbarController.bindBackButton();
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        BottomNavHelper.setup(this, bottomNavigation);
        drawerController = new DrawerController(this, navigationView, drawerLayout, DrawerItems.getItems(this));
        drawerController.setActivityNavigation();
        badgesManager= BadgeManager.create(this, bottomNavigation, drawerController);
        // The adapter must exist before the list is bound and before the first onCompany call
        // fills it.
        favoritesAdapter = new CompanyImageLoader(this).getAdapter();
        listView = (ListView) findViewById(R.id.AcFavoritesListView);
        if (listView != null){
            listView.setAdapter(favoritesAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
               // Builds the intent from the tapped item's id, category and name; the other two
               // arguments are fixed at 0 and 0L.
               Intent intent = AcCompany.newIntent(this, favoritesAdapter.getItem(position).getId(), favoritesAdapter.getItem(position).getCategory(), 0, favoritesAdapter.getItem(position).getName(), 0L);
               startActivity(intent);
            });
        }
        emptyText = (TextView) findViewById(R.id.AcFavoritesNoFavoriteText);

        // A pull runs the same load as onResume; the spinner started by the gesture is stopped in
        // onCompany or onError.
        swipeRefresh.setOnRefreshListener(() -> {
            presenter.loadFavoriteCompanies();
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        // Badges and the favorites load are requested before super.onResume. The list is filled
        // later through onCompany.
        badgesManager.updateBadges();
        presenter.loadFavoriteCompanies();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Избранные компании");
        AppLockManager.onActivityStarted(this);
        super.onResume();
    }



    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null){
            presenter.detachView();
        }
        AppLockManager.onActivityPaused(this);
    }
}
