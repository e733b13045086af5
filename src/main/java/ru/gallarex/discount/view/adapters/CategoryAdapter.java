/*
 * Shows categories in a RecyclerView, one row per category with its name and a tick icon when the
 * category is marked selected. The caller supplies the list through setCategories and a listener
 * through setOnCategorySelectedListener. onCreateViewHolder and onBindViewHolder forward to the
 * public create and bind methods. A tap on a row reports the category last bound to that holder
 * together with its icon view, so the listener can change the icon directly.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.category.Category;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Category> categories;
    private OnCategorySelectedListener listener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Returns zero until setCategories is called, so an adapter with no data shows an empty
        // list.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.group_view_choose_interests_red, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);
        // The click listener is set once per holder, not on each bind. It reads holder.category
        // and the listener at tap time, so a recycled holder reports the category it currently
        // shows, and the listener may be set after rows exist.
        holder.rootLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCategorySelected(holder.category, holder.icon);
            }
        });
        return holder;
    }

    public void bindViewHolder(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        // Kept on the holder for the click handler and rewritten on every bind, so a recycled row
        // never reports the category it showed before.
        holder.category = categories.get(position);
        holder.titleView.setText(category.getName());
        // An unselected row gets a transparent drawable rather than keeping its old image, so a
        // recycled row that showed the tick is cleared.
        if (category.isSelected()) {
            holder.icon.setImageResource(R.drawable.ic_ab_done);
        } else {
            holder.icon.setImageResource(R.drawable.bg_transparent);
        }
    }

    /**
     * Does not notify the adapter, so the caller must call notifyDataSetChanged after replacing
     * the list.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category, ImageView icon);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleView;

        Category category;
        LinearLayout rootLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.GroupItemImageView);
            titleView = (TextView) itemView.findViewById(R.id.GroupItemTextView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
        }
    }
}
