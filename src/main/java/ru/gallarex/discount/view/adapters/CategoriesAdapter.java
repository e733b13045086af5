/*
 * Shows categories as cards in a RecyclerView, each bound from the Category at the same index of
 * the list given to the constructor. Creating a holder injects the DiscountPresenter and registers
 * this adapter as its view, so discount results come back through onDiscounts and onError.
 * bindCategory takes one of two paths: ordinary categories get name, images, a company count and a
 * click that goes to OnCategoryClickListener, while the NEW_COMPANIES key gets a click that opens
 * OfferCompanyFragment. A position-0 "Акции" row asks the presenter for the current city's
 * discounts and keeps its holder in a field, so the total can be written into it when the result
 * arrives.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.category.Category;
import ru.gallarex.discount.presenter.DiscountPresenter;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.DiscountsCallback;
import ru.gallarex.discount.view.fragments.OfferCompanyFragment;

/**
 * Адаптер для категорий
 */
public class CategoriesAdapter extends RecyclerView.Adapter implements DiscountsCallback {

    /**
     * Filled by the component injection in createCategoryHolder, so it is null until the first
     * holder has been created.
     */
    @Inject
    DiscountPresenter categoriesLoader;
    private List<Category> categories;
    private Context context;
    private android.support.v7.app.AppCompatActivity activity;
    private CategoriesAdapter.OnCategoryClickListener listener;
    /**
     * Holder of the position-0 "Акции" row that is waiting for the discount total; bindCategory
     * clears it when that holder is rebound to another row.
     */
    private CategoryViewHolder holder;

    public CategoriesAdapter(android.support.v7.app.AppCompatActivity activity, Context context, List<Category> categories) {
        this.categories = categories;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null category list counts as an empty list.
        return categories != null ? categories.size() : 0;
    }


    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // Injection and setView run again on every holder creation, not once per adapter.
        DsPlusApp.getComponent().inject(this);
        categoriesLoader.setView(this);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_view_item_nd, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view);

        ViewStyler.applyStyle((ViewGroup) view.findViewById(R.id.GridViewBaseLayout), DsPlusApp.regularFont);

        // This listener lasts only until the first bind, because bindCategory sets a new click
        // listener on the card each time.
        holder.baseCard.setOnClickListener(view1 -> {
            if (listener != null) {
                listener.onCategoryClick(holder.categoryId, holder.label, holder.categoryName, holder.titleImageUrl);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    @Override
    public void onError(HttpException e) {
        e.printStackTrace();
    }

    @Override
    public void onDiscounts(Discount.DiscountsListResponse discounts) {
        // A result that arrives before a position-0 "Акции" row has been bound, or after its holder
        // was bound to another row, is dropped.
        if (holder == null) return;
        // The meta "total" string picks the plural form and also fills the number, so "5" gives
        // the promo_events text for quantity 5; parseInt throws if the value is not a decimal
        // integer.
        holder.companyCountText.setText(context.getResources().getQuantityString(R.plurals.promo_events,
                Integer.parseInt(discounts.meta.get("total")),
                Integer.parseInt(discounts.meta.get("total"))));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    /**
     * Besides the views, the holder keeps the bound category's id, label, name and image path so
     * that the card's click listener can read them.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView companyCountText;
        CardView baseCard;
        ImageView backgroundImage;
        ImageView manImage;
        FrameLayout itemFrame;
        Button offerButton;

        int categoryId;
        String categoryName;
        String titleImageUrl;
        String label;
        private View itemView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.GridViewCompanyName);
            companyCountText = (TextView) itemView.findViewById(R.id.GridViewCompanyCount);
            baseCard = (CardView) itemView.findViewById(R.id.GridViewBaseLayout);
            backgroundImage = (ImageView) itemView.findViewById(R.id.CategoryItemBgImage);
            manImage = (ImageView) itemView.findViewById(R.id.CategoryListManImage);
            itemFrame = (FrameLayout) itemView.findViewById(R.id.categoryBaseItem);
            offerButton = (Button)  itemView.findViewById(R.id.offerCompanyBtn);
            this.itemView = itemView;
        }
    }


    /**
     * Receives the values stored on the holder by the latest bind, not values captured when the
     * listener was set.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int categoryId, String label, String categoryName, String titleImageUrl);
    }

    public void setOnCategoryClickListener(CategoriesAdapter.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Привязываем категорию к вью
     */

    public void bindCategory(CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        // A recycled holder that was waiting for a discount total is unlinked first, so a late
        // result does not overwrite the count of the row it now shows.
        if (this.holder == holder) {
            this.holder = null;
        }
        holder.label = category.getName();
        // The constant is compared first, so a category with a null key takes the ordinary branch.
        if (!"NEW_COMPANIES".equals(category.getKey())) {
            holder.manImage.setVisibility(View.VISIBLE);
            holder.itemFrame.setVisibility(View.VISIBLE);
            holder.offerButton.setVisibility(View.GONE);
            // The category id is narrowed to int, the type the click listener takes.
            holder.categoryId = (int) category.getId();
            holder.categoryName = category.getName();
            holder.titleImageUrl = category.getTitleImageUrl();
            // The lambda reads the holder fields when the card is clicked, so it always reports
            // the row bound last.
            holder.baseCard.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onCategoryClick(holder.categoryId, holder.label, holder.categoryName, holder.titleImageUrl);
                }
            });
            holder.titleText.setText(category.getName());

            // Image paths from the category are relative and are appended to Api.apiBaseUrl.
            Glide
                    .with(context)
                    .load(Api.apiBaseUrl + category.getTitleImageUrl())
                    .asBitmap()
                    .centerCrop()
                    .into(holder.backgroundImage);
            Log2.verbose("QWEQWWQ", category.getName());
            // Only a first row named exactly "Акции" starts a request; the city comes from the
            // "CITY" preference, and the holder is stored so onDiscounts can fill in its count.
            if (position == 0 && "Акции".equals(category.getName())) {
                categoriesLoader.loadDiscountsByCity(PrefsHelper.getInt2(context, "CITY"));
                this.holder = holder;
            } else if (position == 0 && !"Акции".equals(category.getName())) {
                holder.companyCountText.setText(context
                        .getResources()
                        .getQuantityString(R.plurals.companies, (int) category.getCompaniesCount(), (int) category.getCompaniesCount()));
            } else {
                holder.companyCountText.setText(context
                        .getResources()
                        .getQuantityString(R.plurals.companies, (int) category.getCompaniesCount(), (int) category.getCompaniesCount()));
            }
            Glide
                    .with(context)
                    .load(Api.apiBaseUrl + category.getCircleImageUrl())
                    .asBitmap()
                    .into(holder.manImage);
        } else {
            holder.manImage.setVisibility(View.VISIBLE);
            holder.itemFrame.setVisibility(View.VISIBLE);
            holder.offerButton.setVisibility(View.GONE);
            holder.titleText.setText(category.getName());
            Glide
                    .with(context)
                    .load(Api.apiBaseUrl + category.getTitleImageUrl())
                    .asBitmap()
                    .centerCrop()
                    .into(holder.backgroundImage);
            // On this path both the background and the small image load the title image.
            Glide
                    .with(context)
                    .load(Api.apiBaseUrl + category.getTitleImageUrl())
                    .asBitmap()
                    .into(holder.manImage);
            // For this row a click replaces the content of drawer_container with a new
            // OfferCompanyFragment instead of calling the category listener.
            holder.baseCard.setOnClickListener(v -> {
                activity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.drawer_container, OfferCompanyFragment.newInstance())
                        .commit();
            });

        }


    }
}
