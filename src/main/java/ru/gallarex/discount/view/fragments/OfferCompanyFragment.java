/*
 * Lists newly proposed companies for the user's city and lets the user vote for one or propose a
 * new one. onCreateView registers this fragment with the presenter, configures the activity's
 * toolbar and containers, and loads the companies for the city id stored under the "CITY"
 * preference; swipe-to-refresh repeats that load. Votes and proposals are built as JSON objects in
 * dialogs and sent through the presenter. Its replies return through the callbacks: onCompany
 * fills the list, onCategories fills the proposal dialog's spinner, and onJson and onJsonUpdate
 * toast the reply's message, with onJson also reloading the list.
 */
package ru.gallarex.discount.view.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.NewCompaniesPresenter;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.LastItemDivider;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.adapters.CompanyAdapter;
import ru.gallarex.discount.view.adapters.CategorySpinnerAdapter;
import ru.gallarex.discount.view.CategoriesCompanyCallback;
import ru.gallarex.discount.views.ToolbarController;

public class OfferCompanyFragment extends Fragment implements CategoriesCompanyCallback {
    private static final String logTag = OfferCompanyFragment.class.getSimpleName();
    private Button offerButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView companiesList;
    private AppCompatActivity activity;
    private CompanyAdapter companiesAdapter;
    /**
     * Created only when the proposal dialog opens, just before categories are requested, so
     * onCategories relies on that dialog having been opened first.
     */
    private CategorySpinnerAdapter categoryAdapter;

    private ProgressBar progressBar;

    /**
     * Set by the members injector during onCreate, before onCreateView uses it; it must stay
     * non-private for that.
     */
    @Inject
    NewCompaniesPresenter presenter;

    /**
     * Stops the swipe-refresh animation, and does nothing while refreshLayout is still unassigned.
     */
    private void hideRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public static OfferCompanyFragment newInstance() {
        return new OfferCompanyFragment();
    }

    private LinearLayout mainLayout;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_offer_company, container, false);
        activity = (AppCompatActivity) getActivity();
        // Registers this fragment as the presenter's callback target before any load below is
        // started.
        presenter.setView(this);
        mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
        mainLayout.setBackgroundResource(ThemeResources.getThemeGradient(activity));
        Toolbar bar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController controller = new ToolbarController(activity, bar);
        controller.setRightButtonImage(R.drawable.bg_transparent);
        // Removes any click handler left on the right button, which now only shows a transparent
        // image.
        controller.getRightButton().setOnClickListener(null);
        controller.setTitle(activity.getString(R.string.offer_company));
        controller.hideCategorySortTab();

        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        companiesAdapter = new CompanyAdapter(activity);

        // Tapping a company asks for confirmation; on yes the id is sent as a string, so company
        // id 42 becomes {"new_company_id":"42"}.
        companiesAdapter.setOnCompanyClickListener((companyId, companyName) -> {
            DiyDialog dialog = DiyDialog.create(activity, activity.getLayoutInflater());

            dialog.addText(activity.getString(R.string.vote_for_company, companyName));
            dialog.addSecondButton(activity.getString(R.string.no)).setOnClickListener(view -> dialog.dismiss());
            dialog.addFirstButton(activity.getString(R.string.yes)).setOnClickListener(view -> {
                final JsonObject object = new JsonObject();
                object.addProperty("new_company_id", String.valueOf(companyId));
                presenter.sendNewLike(object);
                // The yes button is disabled before the dialog closes, so a repeated tap does not
                // send the vote twice.
                view.setEnabled(false);
                dialog.dismiss();

            });
            dialog.show();

        });
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        companiesList = (RecyclerView) v.findViewById(R.id.AcCompanyFromCategoryRecyclerView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        offerButton = (Button) v.findViewById(R.id.offerCompanyBtn);
        offerButton.setOnClickListener(view -> {
            DiyDialog dialog = DiyDialog.create(activity, activity.getLayoutInflater());
            dialog.addText(activity.getString(R.string.input_company_for_offering));
            EditText editText = dialog.addEditText(activity.getString(R.string.company_name), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            Spinner spinner = dialog.addSpinner();
            // Each opened dialog gets a new spinner adapter that replaces this field, so category
            // results go to the most recently opened dialog.
            categoryAdapter = new CategorySpinnerAdapter(activity);
            categoryAdapter.setShowHint(false);
            // Until the city's categories arrive, the spinner holds one placeholder category named
            // with the company string, with the hint turned off.
            final List<Category> categories = new ArrayList<>();
            Category category = new Category();
            category.setName(activity.getString(R.string.company));
            categories.add(category);
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
            presenter.loadCityCategories(PrefsHelper.getInt2(activity, "CITY"));
            // A touch turns the hint on; returning false lets the spinner still handle the touch
            // and open its list.
            spinner.setOnTouchListener((view1, motionEvent) -> {
                categoryAdapter.setShowHint(true);
                categoryAdapter.notifyDataSetChanged();
                return false;
            });
            spinner.setAdapter(categoryAdapter);
            dialog.addSecondButton(activity.getString(R.string.cancel)).setOnClickListener(view1 -> dialog.dismiss());
            // Builds the proposal body from the typed name, the stored city id and, only when the
            // spinner has a selected item, that category's id; the send button is then disabled
            // and the dialog closed.
            dialog.addFirstButton(activity.getString(R.string.send)).setOnClickListener(view1 -> {
                String companyTitle = editText.getText().toString();
                int cityId = PrefsHelper.getInt2(activity, "CITY");
                JsonObject object = new JsonObject();
                object.addProperty("name", companyTitle);
                if (spinner.getSelectedItem() != null) {
                    object.addProperty("category", ((Category) spinner.getSelectedItem()).getId());
                }
                object.addProperty("city_id", cityId);
                presenter.addNewCompany(object);
                view1.setEnabled(false);
                dialog.dismiss();
            });
            dialog.show();

        });
        // The refresh indicator scales in and comes to rest at twice the action bar height, for
        // example 112 pixels for a 56-pixel bar.
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtils.getActionBarSize(getActivity()) * 2);
        companiesList.setLayoutManager(new LinearLayoutManager(activity));
        companiesList.setAdapter(companiesAdapter);
        companiesList.addItemDecoration(new LastItemDivider(AndroidUtils.getActionBarSize(activity)));

        // The progress bar stays visible until onCompany or onUpdateError hides it.
        progressBar.setVisibility(View.VISIBLE);
        presenter.loadNewCompanies(PrefsHelper.getInt2(activity, "CITY"));

        // Each refresh reads the city preference again, so a city changed since the first load is
        // used here.
        refreshLayout.setOnRefreshListener(() -> presenter.loadNewCompanies(PrefsHelper.getInt2(activity, "CITY")));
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
    public void onJson(JsonObject object) {
        Log2.verbose(logTag, object.toString());
        // Shows progress and reloads the company list, then toasts the reply's "message" member,
        // which must be present as a string.
        progressBar.setVisibility(View.VISIBLE);
        presenter.loadNewCompanies(PrefsHelper.getInt2(activity, "CITY"));
        Toast.makeText(activity, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onError(HttpException error) {
        error.printStackTrace();
        Log2.error(logTag, String.valueOf(error.response()));
    }

    @Override
    public void onCategories(Categories categories) {
        // Replaces the spinner's placeholder entry with the city's categories.
        final List<Category> categoryList = categories.getCategories();
        categoryAdapter.setCategories(categoryList);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCompany(CompanyObject companyObject) {

        // A reply without a company list keeps the current rows; in both cases the progress and
        // refresh indicators are cleared.
        if (companyObject.getCompanies() != null) {
            companiesAdapter.setCompanies(companyObject.getCompanies());
            companiesAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
        hideRefresh();
    }

    @Override
    public void onJsonUpdate(JsonObject object) {
        Log2.verbose(logTag, object.toString());
        // Unlike onJson, this only toasts the reply's message and does not reload the list.
        Toast.makeText(activity, object.get("message").getAsString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateError(HttpException error) {
        hideRefresh();
        progressBar.setVisibility(View.GONE);
        error.printStackTrace();
        Log2.error(logTag, String.valueOf(error.response()));
    }

    @Override
    public void onCategoriesError(HttpException error) {
        error.printStackTrace();
    }

    @Override
    public void onCompanyError(HttpException error) {
        // Shows a generic error toast; the progress and refresh indicators are left as they are.
        Toast.makeText(activity, activity.getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
        error.printStackTrace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because presenter stays null if onCreate injection did not run.
        if (presenter != null) {
            presenter.onStop();
        }
    }
}
