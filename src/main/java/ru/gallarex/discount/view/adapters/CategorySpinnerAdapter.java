/*
 * Feeds a spinner with a list of categories. The drop-down shows each category name, and the
 * closed spinner shows either a fixed category label or the selected name, depending on showHint.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.category.Category;

public class CategorySpinnerAdapter extends BaseAdapter {

    /**
     * While false, the closed spinner always shows the fixed category string resource instead of a
     * category name.
     */
    private boolean showHint = false;
    private Context context;
    private List<Category> categories;

    public CategorySpinnerAdapter(Context context) {
        this.context = context;
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    @Override
    public int getCount() {
        // Zero when no list is set, so the spinner never requests views or items from a null list.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row view is ever
        // reused.
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item_text_view, null);
        TextView tv = ((TextView)view.findViewById(R.id.spinnerTextView));
        tv.setText(categories.get(position).getName());
        return view;
    }

    @Override
    public Object getItem(int position) { return getCategory(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_item_text_view, null);
        TextView tv = ((TextView)view.findViewById(R.id.spinnerTextView));
        if (!showHint) {
            tv.setText(context.getString(R.string.category));
        } else {
            tv.setText(categories.get(position).getName());
        }
        return view;
    }
}
