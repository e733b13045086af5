/*
 * Lists simple categories by name in a RecyclerView and reports the tapped category's id to an
 * OnCategoryClickListener. setCategories supplies the data and setListener the callback. Each bind
 * stores the category id in the holder, and the click handler attached once at creation reads it.
 */
package ru.gallarex.discount.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.category.SimpleCategory;

public class SimpleCategoryAdapter extends RecyclerView.Adapter<SimpleCategoryAdapter.CategoryViewHolder> {

    private List<SimpleCategory> categories;
    private OnCategoryClickListener listener;

    @Override
    public int getItemCount() {
        // There is no null check here, so setCategories must be called before the RecyclerView
        // asks for the item count; otherwise size throws NullPointerException.
        return categories.size();
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        final CategoryViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_category_nd, parent, false);
        holder = new CategoryViewHolder(view);
        // Reads categoryId at click time, so a reused holder reports its latest bound category.
        // Nothing happens while no listener is set.
        holder.rootLayout.setOnClickListener(view1 -> {
            if (listener != null) listener.onCategoryClick(holder.categoryId);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setCategories(List<SimpleCategory> categories) {
        this.categories = categories;
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        holder.nameView.setText(categories.get(position).getCategoryName());
        // The address line in the layout is always hidden, because only a name is shown for each
        // category.
        holder.addressView.setVisibility(View.GONE);
        holder.categoryId = categories.get(position).getCategoryId();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(int id);
    }

    /**
     * Looks up the name, address and root views once per inflated row and sets the regular font on
     * the name.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView addressView;
        TextView nameView;
        int categoryId;

        CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.MapCategoryTextView);
            addressView = (TextView) view.findViewById(R.id.MapCategoryAddressView);
            rootLayout = (LinearLayout) view.findViewById(R.id.MapCategoryMainLayout);
            nameView.setTypeface(DsPlusApp.regularFont);
        }
    }
}
