/*
 * Lets a user pick interest categories for their stored city. onCreate asks the injected
 * CategoriesPresenter to load that city's categories. onCategories then marks each one whose name
 * matches a category saved in the local CategoryDao table before showing the list. Each tap
 * toggles a category and writes the change to the database at once, so there is no separate save
 * step. A progress bar shows until the first response or error, and onRestart reloads only when
 * the list was never shown.
 */
package ru.gallarex.discount.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.CategoryDao;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.presenter.CategoriesPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.CategoriesView;
import ru.gallarex.discount.view.adapters.CategoryAdapter;
import ru.gallarex.discount.views.ToolbarController;


public class AcChooseInterests extends BaseActivity implements CategoriesView {
    @Inject
    CategoriesPresenter presenter;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CategoryAdapter interestsAdapter;
    private ProgressBar progressBar;
    private LinearLayout mainLayout;


    /**
     * On failure the spinner is hidden and the list is shown anyway, possibly empty, so the screen
     * does not stay in its loading state.
     */
    @Override
    public void onError(Throwable er) {
        Log2.error("AcChooseInterests", String.valueOf(er));
        er.printStackTrace();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCategories(final Categories categories) {
        // Saved selections are read again on every response, so the marks include taps made
        // earlier.
        CategoryDao dao = new CategoryDao(this);
        dao.open();
        List<Category> list = dao.findAll();
        dao.close();
        List<Category> categoryList = categories.getCategories();
        Log2.verbose("AcChooseInterests", String.valueOf(categoryList));
        Log2.verbose("AcChooseInterests", String.valueOf(categoryList.size()));
        // Matching is by name, checking every server category against every saved one. With saved
        // {"Food"} and server ["Food", "Cinema"], only Food is marked selected.
        for (int i = 0; i < categoryList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (categoryList.get(i).getName().equals(list.get(j).getName())) {
                    categoryList.get(i).setSelected(true);
                }
            }
        }
        Log2.verbose("AcChooseInterests", String.valueOf(categoryList.size()));
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        interestsAdapter.setCategories(categoryList);
        interestsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come before setView below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_choose_interests_red);
        presenter.setView(this);
        progressBar = (ProgressBar) findViewById(R.id.swipeRefreshLayout);
        progressBar.setVisibility(View.VISIBLE);

        mainLayout = (LinearLayout) findViewById(R.id.ac_choose_interests_main_layout);
        mainLayout.setBackgroundResource(ThemeResources.getThemeGradient(this));

        Toolbar myToolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        new ToolbarController(this, myToolbar, R.drawable.ic_back_arrow_round, getString(R.string.interests), R.drawable.bg_transparent)
                .bindBackButton();

        ViewStyler.applyFont(mainLayout, DsPlusApp.regularFont);

        recyclerView = (RecyclerView) findViewById(R.id.interestsRecyclerView);
        recyclerView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        interestsAdapter = new CategoryAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(interestsAdapter);
        // A tap flips the category. A selected one gets the transparent icon and its row is
        // deleted by name; any other gets the done icon and is inserted. A null category leaves
        // the database untouched. The DAO is opened and closed around each tap.
        interestsAdapter.setOnCategorySelectedListener((category, view) -> {
            CategoryDao dao = new CategoryDao(this);
            dao.open();
            if (category != null) {
                Log2.verbose("AcChooseInterests", category.getName());
                Log2.verbose("AcChooseInterests", String.valueOf(category.isSelected()));
                if (category.isSelected()) {
                    view.setImageResource(R.drawable.bg_transparent);
                    category.setSelected(false);
                    Log2.verbose("AcChooseInterests", "delete from db");
                    dao.deleteByName(category.getName());
                } else {
                    view.setImageResource(R.drawable.ic_ab_done);
                    category.setSelected(true);
                    Log2.verbose("AcChooseInterests", "save to db");
                    dao.insert(category);
                }
            }
            dao.close();
        });
        // The city id comes from the same preference key that onRestart reads.
        int cityId = PrefsHelper.getInt2(this, "CITY");
        presenter.loadCityCategories(cityId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop detaches the presenter, so the view is set again here before any reload.
        presenter.setView(this);
        // The list is still hidden only when neither onCategories nor onError has run, and only
        // then is a reload sent.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            presenter.loadCityCategories(PrefsHelper.getInt2(this, "CITY"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppLockManager hears of a pause here and in onStop, and of a start in onResume.
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Выбор интересов");
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.detachView();
        }

        AppLockManager.onActivityPaused(this);
    }
}
