/*
 * Feeds Google Places autocomplete predictions into a dropdown. The Filter returned by getFilter
 * runs performFiltering, which calls getAutocompletePredictions to send the typed text, the stored
 * bounds and the AutocompleteFilter to the Places Geo Data API and wait for the answer.
 * publishResults then stores the list in predictions, which getCount, getItem and getView read.
 * Tapping a row passes the prediction's primary text, secondary text and place id to the
 * OnPlaceSelectedListener.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    private static final String TAG = PlaceAutocompleteAdapter.class.getSimpleName();
    /**
     * A single bold span shared by every row; getFullText, getPrimaryText and getSecondaryText
     * apply it to the matched parts of a prediction's text.
     */
    private static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);

    private LatLngBounds bounds;
    private GoogleApiClient apiClient;
    private AutocompleteFilter filter;
    private ArrayList<AutocompletePrediction> predictions;
    private OnPlaceSelectedListener listener;
    private LayoutInflater inflater;

    public PlaceAutocompleteAdapter(Context mContext, GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(mContext, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null when the client is not connected or the query fails. Otherwise it returns the
     * frozen predictions, which may be an empty list.
     */
    private ArrayList<AutocompletePrediction> getAutocompletePredictions(CharSequence constraint) {
        ArrayList<AutocompletePrediction> resultList = null;
        if (apiClient.isConnected()) {
            Log2.verbose(TAG, "Starting autocomplete query for: " + constraint);
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                            bounds, filter);
            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(), "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                Log2.error(TAG, "Error getting autocomplete prediction API call: " + status.toString());
                autocompletePredictions.release();
                return null;
            }
            Log2.verbose(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            // freezeAndClose copies each prediction into a standalone object and closes the
            // buffer, so the returned list stays usable after the buffer is gone.
            resultList = DataBufferUtils.freezeAndClose(autocompletePredictions);

        } else {
            Log2.error(TAG, "Google API client is not connected for autocomplete query.");
        }

        return resultList;
    }

    /**
     * Has no bounds check, so the position must be below getCount; before the first filter run
     * predictions is null.
     */
    public AutocompletePrediction getPrediction(int position) {
        return predictions.get(position);
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    private class PlaceViewHolder {
        LinearLayout container;
        TextView textView;
    }

    @Override
    public int getCount() {
        // Returns zero until a filter run has published a non-empty result.
        return predictions != null ? predictions.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Gives the text placed in the input field when a prediction is picked: its full
                // text with no styling.
                return resultValue instanceof AutocompletePrediction
                        ? ((AutocompletePrediction) resultValue).getFullText(null)
                        : super.convertResultToString(resultValue);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                // A null constraint leaves the list empty and makes no API call.
                if (constraint != null) {
                    filterData = getAutocompletePredictions(constraint);
                }
                filterResults.values = filterData;
                // filterData is null when the client was not connected or the query failed, and
                // the count is then 0.
                if (filterData != null) {
                    filterResults.count = filterData.size();
                } else {
                    filterResults.count = 0;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces predictions. An empty or failed lookup keeps
                // the previous list, but the view is told that the data set is no longer valid.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceViewHolder holder;
        if (convertView != null) {
            // A recycled row already carries its holder in the tag set when the row was first
            // built.
            holder = (PlaceViewHolder) convertView.getTag();
        } else {
            holder = new PlaceViewHolder();
            // Inflated without a parent, so the layout parameters from the item's root are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_text_view, null);
            holder.container = (LinearLayout) convertView.findViewById(R.id.itemRootView);
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }

        final AutocompletePrediction prediction = getPrediction(position);
        // The click listener is replaced on each call and captures this row's prediction, so a
        // recycled row reports the place it currently shows.
        if (prediction != null) {
            holder.textView.setText(prediction.getFullText(BOLD_STYLE));
            holder.container.setOnClickListener(v -> {
                if (listener != null) {
                    // The primary text is passed as cityName, together with the secondary text and
                    // the place id; both texts lose their bold styling through toString.
                    listener.onPlaceSelected(
                            prediction.getPrimaryText(BOLD_STYLE).toString(),
                            prediction.getSecondaryText(BOLD_STYLE).toString(),
                            prediction.getPlaceId());
                }
            });
        }

        return convertView;
    }

    public interface OnPlaceSelectedListener {
        void onPlaceSelected(String cityName, String secondaryText, String placeId);
    }
}
