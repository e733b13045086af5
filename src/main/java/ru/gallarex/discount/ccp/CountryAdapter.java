/*
 * Supplies the country rows of the picker dialog's RecyclerView and refilters them as the user
 * types in the search box. Each filtering builds a fresh list of the matching preferred countries,
 * then a null entry that the view holder draws as a divider line, then every matching country from
 * the full list. Text changes call filter, which normalises the query, replaces the list, shows or
 * hides the no-result view and redraws everything. Tapping a country row passes that country to
 * the picker, hides the keyboard and dismisses the dialog; the clear button also dismisses it.
 */
package ru.gallarex.discount.ccp;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.R;

class CountryAdapter extends RecyclerView.Adapter {

    /**
     * The list currently on screen, replaced on every filtering; null entries in it stand for the
     * divider row, so readers must allow for null.
     */
    List<Country> items = null;

    Context context;
    LayoutInflater inflater;
    /**
     * Full source list; the adapter only reads it and never changes it.
     */
    List<Country> allCountries = null;
    CountryCodePicker picker;
    Dialog dialog;
    RelativeLayout queryHolder;
    TextView noResultView;
    EditText searchEditText;
    ImageView clearButton;
    /**
     * Number of leading entries taken by the preferred section, divider included, reset on each
     * filtering; two preferred matches give 3.
     */
    int matchCount = 0;


    /**
     * Builds the first list with an empty query, before any listener exists, so getItemCount works
     * as soon as the adapter is attached.
     */
    CountryAdapter(Context context, List<Country> allCountries, CountryCodePicker picker,
                   RelativeLayout queryHolder, EditText searchEditText,
                   TextView textView_noResult, Dialog dialog, ImageView clearButton) {

        this.context = context;
        this.allCountries = allCountries;
        this.picker = picker;
        this.dialog = dialog;
        this.noResultView = textView_noResult;
        this.searchEditText = searchEditText;
        this.queryHolder = queryHolder;
        this.clearButton = clearButton;

        inflater = LayoutInflater.from(context);
        items = filterCountries("");
        setupSearch();

    }


    /**
     * Runs on every text change; hiding the no-result view first means it shows again only when
     * the new list is empty.
     */
    private void filter(String query) {

        noResultView.setVisibility(View.GONE);
        query = query.toLowerCase();

        // Drops one leading plus sign so a phone-code style query such as "+44" is matched as
        // "44".
        if (query.length() > 0 && query.charAt(0) == '+')
            query = query.substring(1);

        this.items = filterCountries(query);

        // The divider is added only after at least one preferred match, so an empty list means
        // nothing matched at all.
        if (items.size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
        }

        // The whole list is replaced, so the full data set is reported as changed rather than
        // single positions.
        notifyDataSetChanged();

    }


    /**
     * Builds a new list for the query, asking Country.matchesQuery about every preferred country
     * and then every country in allCountries; a preferred country that is also in allCountries
     * appears in both sections.
     */
    private List<Country> filterCountries(String query) {
        List<Country> results = new ArrayList<>();
        matchCount = 0;

        // The preferred section and its divider are skipped when the picker has no preferred
        // countries.
        if (picker.preferredCountries != null && picker.preferredCountries.size() > 0) {
            for (Country c : picker.preferredCountries) {
                if (c.matchesQuery(query)) {
                    results.add(c);
                    matchCount++;
                }
            }
            if (results.size() > 0) {
                results.add(null);    //dividing line
                matchCount++;
            }
        }

        for (Country c : allCountries) {
            if (c.matchesQuery(query)) {
                results.add(c);
            }
        }

        return results;
    }


    /**
     * When search is not allowed the search row is hidden and no listeners are attached, so the
     * list keeps its first, unfiltered contents.
     */
    private void setupSearch() {
        if (picker.isSearchAllowed()) {
            setupSearchListeners();
            setupClearButton();
        } else {
            queryHolder.setVisibility(View.GONE);
        }
    }


    /**
     * The clear button closes the dialog rather than emptying the search text.
     */
    private void setupClearButton() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void setupSearchListeners() {
        // Without a search field nothing is attached and the list never refilters.
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Refilters on every keystroke with the full current text, not just the
                    // changed part.
                    filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    boolean consumed = false;
                    // Only the search action is consumed; any other action returns false so the
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //Hide the softkeyboard
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                        consumed = true;
                    }
                    return consumed;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The view type is ignored because every row, divider included, uses the same tile layout.
     */
    public CountryViewHolder inflateViewHolder(ViewGroup parent, int i) {
        View itemView = inflater.inflate(R.layout.layout_recycler_country_tile, parent, false);
        CountryViewHolder cvh = new CountryViewHolder(itemView);
        return cvh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CountryViewHolder cvh = (CountryViewHolder) viewHolder;
        bindCountry(cvh, i);
    }

    /**
     * The click listener keeps the bound position and reads items only when clicked, so it acts on
     * whatever entry sits at that index in the list current at that time.
     */
    public void bindCountry(final CountryViewHolder cvh, final int position) {
        cvh.bind(items.get(position));

        cvh.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the divider row passes its null entry to setSelectedCountry, because the
                // null check below comes after this call.
                if (items != null && items.size() > position) {
                    picker.setSelectedCountry(items.get(position));
                }

                // For the divider row the keyboard stays as it is and the dialog stays open.
                if (v != null && items.get(position) != null) {

                    // Hiding the keyboard.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Holds the views of one tile; the same holder can show a country or the divider depending on
     * what bind receives.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;

        TextView nameView;
        TextView codeView;
        ImageView flagView;
        LinearLayout flagHolder;
        View divider;

        public CountryViewHolder(View itemView) {
            super(itemView);

            this.root = (RelativeLayout) itemView;
            nameView = (TextView) root.findViewById(R.id.textView_countryName);
            codeView = (TextView) root.findViewById(R.id.textView_code);
            flagView = (ImageView) root.findViewById(R.id.image_flag);
            flagHolder = (LinearLayout) root.findViewById(R.id.linear_flag_holder);
            divider = root.findViewById(R.id.preferenceDivider);

            // A text color of 0 means no custom color, so the tile keeps its layout colors.
            if (picker.getDialogTextColor() != 0) {
                nameView.setTextColor(picker.getDialogTextColor());
                codeView.setTextColor(picker.getDialogTextColor());
                divider.setBackgroundColor(picker.getDialogTextColor());
            }
        }


        /**
         * A non-null country shows name, flag and optionally code with the divider hidden; null
         * shows only the divider, so a recycled holder must reset every view each time.
         */
        public void bind(Country country) {

            if (country != null) {
                divider.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                codeView.setVisibility(View.VISIBLE);

                // Overrides the VISIBLE set just above, so the code column follows the picker's
                // dialog setting.
                if (picker.isPhoneCodeShownInDialog()) {
                    codeView.setVisibility(View.VISIBLE);
                } else {
                    codeView.setVisibility(View.GONE);
                }

                flagHolder.setVisibility(View.VISIBLE);
                nameView.setText(country.getName());
                // A phone code of 7 is shown as "+7".
                codeView.setText("+" + country.getPhoneCode());
                flagView.setImageResource(country.getFlagResource());
            } else {
                divider.setVisibility(View.VISIBLE);

                nameView.setVisibility(View.GONE);
                codeView.setVisibility(View.GONE);
                flagHolder.setVisibility(View.GONE);
            }
        }

        public RelativeLayout getRoot() {
            return root;
        }
    }

    /**
     * Delegates to inflateViewHolder, which builds the same tile for every view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }



}
