/*
 * Shows a dialog that lists companies stored through CompanyDao in pages, loaded as the list
 * scrolls, and swaps in CompanyDao.search results while the query field holds text. The
 * constructor builds the window and a scroll listener that appends the next page to companies when
 * the last row comes into view. After construction, setupSearch or setAdapter must run to attach
 * an adapter, load the page at offset and add a text watcher. The scroll listener and the text
 * watcher share offset, hasMore and companies. Every query opens and closes its own CompanyDao
 * synchronously on the calling thread.
 */
package ru.gallarex.discount.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.activity.AcCompany;

public class SearchDialog extends Dialog {

    private LinearLayout mainFrame;
    private EditText searchInput;
    private ListView resultList;
    private TextView notFoundView;
    private CompanyAdapter adapter;
    private Context context;
    /**
     * Paging state. offset is the start of the last loaded page, in steps of 10. hasMore is false
     * while search results are shown or after a page came back empty.
     */
    private boolean hasMore = true;
    private int offset = 0;
    /**
     * Every row loaded by paging since the last reset. The search branch of the text watcher
     * leaves it untouched; the empty-text branch clears it and refills it with the first page.
     */
    private List<Company> companies = new ArrayList<>();
    private ImageView closeButton;
    private ProgressBar progressBar;

    public SearchDialog(Context context) {
        super(context);
        this.context = context;
        // Inflated without a parent, so the root's layout attributes are not applied; the window
        // size set below decides the dialog's extent.
        View rootView = getLayoutInflater().inflate(R.layout.search_dialog, null);
        // Находим элементы на вью.
        mainFrame = (LinearLayout) rootView.findViewById(R.id.SearchMainFrame);
        searchInput = (EditText) rootView.findViewById(R.id.SearchEditText);
        resultList = (ListView) rootView.findViewById(R.id.SearchListView);
        notFoundView = (TextView) rootView.findViewById(R.id.SearchNotFound);
        closeButton = (ImageView) rootView.findViewById(R.id.SearchCloseBtn);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        setContentView(rootView);
        mainFrame.setBackgroundResource(ThemeResources.getThemeSecondaryGradient(context));
        // Touches outside the dialog do not dismiss it; the close button wired below does.
        this.setCanceledOnTouchOutside(false);

        if(this.getWindow() != null){
            // Replaces the default window background so only mainFrame's themed background is
            // visible.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Width follows the content while height fills the screen.
            this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Show the keyboard once the search field has focus.
            if(searchInput.requestFocus()){
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        closeButton.setOnClickListener(view -> dismiss());
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen: with firstVisibleItem 5, visibleItemCount 5
                // and totalItemCount 10, 5 + 5 == 10. The totalItemCount check keeps an empty list
                // from loading. Once a page is appended, totalItemCount grows, so the condition
                // holds again only when the user reaches the new end.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    //Load more items here
                    if (hasMore) {
                        // Offset moves before the query, so from 0 it becomes 10 and findPage
                        // returns the rows after the first page.
                        offset += 10;
                        // Работаем с БД.
                        CompanyDao companyDao = new CompanyDao(context);
                        companyDao.open();
                        List<Company> page = companyDao.findPage(offset);
                        companyDao.close();
                        if (page.isEmpty()) {
                            // An empty page undoes the step, leaving offset at the last page that
                            // had rows, and hasMore false stops further loads until the text field
                            // is emptied.
                            offset -= 10;
                            hasMore = false;
                        }
                        companies.addAll(page);
                        // Заполняем данные в адаптер.
                        adapter.setCompanies(companies);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Creates a new CompanyAdapter, fills it with the page at the current offset, opens AcCompany
     * for a tapped company and adds the text watcher. Each call adds another watcher and appends
     * the loaded page to companies again.
     */
    public void setupSearch() {
        // Устанавливаем адаптер.
        adapter = new CompanyAdapter(context);
        resultList.setAdapter(adapter);

        // Работаем с БД.
        CompanyDao companyDao = new CompanyDao(context);
        companyDao.open();
        List<Company> list = companyDao.findPage(offset);
        companyDao.close();
        // Заполняем данные в адаптер.
        companies.addAll(list);
        // The adapter receives the page list itself while companies holds the same rows, so both
        // show identical data until the first scroll load.
        adapter.setCompanies(list);
        adapter.notifyDataSetChanged();

        // Вешаем слушатель на пункты списка в результате выдачи.
        adapter.setClickListener((company_id, category, title, globalDiscount, isInternetShop, beaconUuid, flag) -> {
            // Of the listener's arguments, only company_id, category, title and flag reach
            // AcCompany.newIntent, with 0 passed between category and title.
            Intent intent = AcCompany.newIntent(context, company_id, category, 0, title, flag);
            context.startActivity(intent);
        });

        // Вешаем слушатель на поле ввода поиска.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text replaces the rows with search results and sets hasMore false so
                // reaching the bottom does not append pages beneath them; companies keeps the
                // paged rows. Empty text, for example after deleting the last character of "ab",
                // resets offset to 0, rebuilds companies from the first page and sets hasMore back
                // to true.
                if (!s.toString().isEmpty()) {
                    // Работаем с БД.
                    CompanyDao companyDao = new CompanyDao(context);
                    companyDao.open();
                    List<Company> list = companyDao.search(s.toString());
                    companyDao.close();
                    // Заполняем данные в адаптер.
                    adapter.setCompanies(list);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the top so the new rows are seen from their first entry.
                    resultList.smoothScrollToPosition(0);
                    hasMore = false;
                } else {
                    offset = 0;
                    // Работаем с БД.
                    CompanyDao companyDao = new CompanyDao(context);
                    companyDao.open();
                    List<Company> list = companyDao.findPage(offset);
                    companyDao.close();
                    // Заполняем данные в адаптер.
                    companies.clear();
                    companies.addAll(list);
                    adapter.setCompanies(list);
                    adapter.notifyDataSetChanged();
                    resultList.smoothScrollToPosition(0);
                    hasMore = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Does what setupSearch does but with an adapter supplied by the caller and no click listener,
     * so row taps act only if the caller set one on that adapter. The first page is loaded before
     * the adapter is attached to resultList.
     */
    public void setAdapter(CompanyAdapter adapter) {
        this.adapter = adapter;

        // Работаем с БД.
        CompanyDao companyDao = new CompanyDao(context);
        companyDao.open();
        List<Company> list = companyDao.findPage(offset);
        companyDao.close();
        // Заполняем данные в адаптер.
        companies.addAll(list);
        resultList.setAdapter(this.adapter);
        this.adapter.setCompanies(list);
        this.adapter.notifyDataSetChanged();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same two branches as the watcher in setupSearch; SearchDialog.this.adapter is
                // read on each change, so it follows whatever the adapter field holds.
                if (!s.toString().isEmpty()) {
                    // Работаем с БД.
                    CompanyDao companyDao = new CompanyDao(context);
                    companyDao.open();
                    List<Company> list = companyDao.search(s.toString());
                    companyDao.close();
                    // Заполняем данные в адаптер.
                    SearchDialog.this.adapter.setCompanies(list);
                    SearchDialog.this.adapter.notifyDataSetChanged();
                    resultList.smoothScrollToPosition(0);
                    hasMore = false;
                } else {
                    offset = 0;
                    // Работаем с БД.
                    CompanyDao companyDao = new CompanyDao(context);
                    companyDao.open();
                    List<Company> list = companyDao.findPage(offset);
                    companyDao.close();
                    // Заполняем данные в адаптер.
                    companies.clear();
                    companies.addAll(list);
                    SearchDialog.this.adapter.setCompanies(list);
                    SearchDialog.this.adapter.notifyDataSetChanged();
                    resultList.smoothScrollToPosition(0);
                    hasMore = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps two lists: visibleCompanies, which getCount, getItem and getView read, and
     * allCompanies, which the filter narrows from. setCompanies points both at one list;
     * publishResults later changes only visibleCompanies.
     */
    public static class CompanyAdapter
            extends BaseAdapter
            implements Filterable {

        private Context context;
        private LayoutInflater inflater;
        private List<Company> visibleCompanies;
        private List<Company> allCompanies;
        private CompanySelectListener clickListener;

        public CompanyAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns null while no list is set, since getItem does.
         */
        Company getCompany(int position) {
            return (Company) getItem(position);
        }

        public void setCompanies(List<Company> companies) {
            // Both fields hold the caller's list, not a copy, so rows added to it later appear
            // after notifyDataSetChanged.
            this.allCompanies = companies;
            this.visibleCompanies = companies;
        }

        public void setClickListener(CompanySelectListener listener) {
            this.clickListener = listener;
        }

        @Override
        public int getCount() {
            if (visibleCompanies != null) {
                return visibleCompanies.size();
            } else {
                return 0;
            }
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new Filter; Android runs performFiltering off the main thread
            // and publishResults on it.
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    visibleCompanies = (List<Company>) results.values;
                    CompanyAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Company> sortedArray = new ArrayList<>();

                    // Seeds the full list from the visible rows when setCompanies was never
                    // called.
                    if (allCompanies == null) {
                        allCompanies = new ArrayList<Company>(visibleCompanies);
                    }

                    // A null or empty constraint restores every stored company.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = allCompanies.size();
                        results.values = allCompanies;
                    } else {
                        // Lowercased once; each company then matches by name prefix or, failing
                        // that, by any keyword prefix, and the else plus the break add it at most
                        // once. With constraint "caf", a company named "Roma" with keyword "Cafe"
                        // is kept through its keyword.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allCompanies.size(); i++) {
                            String dataName = allCompanies.get(i).getName();
                            List<String> dataKeywords = allCompanies.get(i).getKeywords();
                            if (dataName.toLowerCase().startsWith(constraint.toString())) {
                                sortedArray.add(allCompanies.get(i));
                            } else {
                                for (String keyword : dataKeywords) {
                                    if (keyword.toLowerCase().startsWith(constraint.toString())) {
                                        sortedArray.add(allCompanies.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                        results.count = sortedArray.size();
                        results.values = sortedArray;
                    }
                    return results;
                }
            };
        }

        @Override
        public Object getItem(int position) {
            if (visibleCompanies != null) {
                return visibleCompanies.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever the visible list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_search_nd, parent, false);
            }

            final Company company = getCompany(position);

            // Set again on every bind because a recycled row may have shown another company.
            // clickListener is read at tap time, so a listener set after binding still applies.
            convertView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onCompanySelected(company.getId(), company.getCategory(), company.getName(), company.getGlobalDiscount(), company.isInternetShop(), company.getBeaconUuid(), company.getFlag());
                }
            });
            ((TextView) convertView.findViewById(R.id.text1)).setText(company.getName());

            return convertView;
        }
    }

    /**
     * Receives the fields of the Company shown in the tapped row.
     */
    public interface CompanySelectListener {
        void onCompanySelected(int companyId, String category, String title, int globalDiscount, boolean isInternetShop, ArrayList<String> beaconUuids, long flag);
    }
}
