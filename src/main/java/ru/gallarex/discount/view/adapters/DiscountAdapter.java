/*
 * Displays a discount list response as cards in a RecyclerView. Each card has a title, a company
 * name, a percentage badge, a round logo and a color keyed to the coupon discount. Data arrives
 * through setResponse, and clicks go to an OnDiscountClickListener set through setListener.
 * onCreateViewHolder inflates a card and attaches a single click handler. onBindViewHolder copies
 * the discount's ids and company name into the holder, and the handler reports them on click.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.ViewStyler;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {

    /**
     * When null, the adapter has no items. When set, its discounts list is read directly and must
     * be non-null.
     */
    private Discount.DiscountsListResponse response;
    private OnDiscountClickListener listener;
    private Context context;

    public DiscountAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return response != null ? response.discounts.size() : 0;
    }

    public DiscountViewHolder createHolder(ViewGroup parent, int viewType) {
        final DiscountViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_discount_list_nd, parent, false);
        holder = new DiscountViewHolder(view);
        ViewStyler.applyTypeface(holder.cardView, DsPlusApp.regularFont);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder fields at click time, so a reused holder reports the discount
                // from its latest bind. Clicks are ignored while no listener is set.
                if (listener != null) listener.onDiscountClick(holder.companyId, holder.discountId, holder.companyName);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DiscountViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setResponse(Discount.DiscountsListResponse response) {
        this.response = response;
    }

    public void setListener(OnDiscountClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(DiscountViewHolder holder, int position) {
        Discount discount = response.discounts.get(position);
        int discountBadge = discount.couponDiscount;
        holder.companyName = discount.companyName;
        holder.discountId = discount.id;
        holder.companyId = discount.company_id;

        holder.titleView.setText(discount.title);
        // The badge always shows the coupon percentage, with no special case for zero; for
        // example, 15 gives 15%.
        holder.discountView.setText(String.valueOf(discountBadge + "%"));
        // A null company name clears the text explicitly, because a reused holder would otherwise
        // keep the name from an earlier row.
        if (response.discounts.get(position).companyName != null)
            holder.companyNameView.setText(discount.companyName);
        else
            holder.companyNameView.setText("");

        // A null image path becomes empty, so the request goes to the bare base URL. Without this,
        // Java string concatenation would produce a URL ending in the text null.
        String imageUrl = discount.image_url != null ? discount.image_url : "";
        Glide.with(context).load(Api.apiBaseUrl + imageUrl).asBitmap().centerCrop()
                .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.logoView);

        // The same color tints both the side strip and the badge text.
        int color = AndroidUtils.getBadgeColor(context, discountBadge);
        holder.colorView.setBackgroundColor(color);
        holder.discountView.setTextColor(color);
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnDiscountClickListener {
        void onDiscountClick(int companyId, int discountId, String companyName);
    }

    /**
     * Caches the subviews of each inflated card, plus the ids and company name of the discount
     * last bound, which the click handler reads.
     */
    class DiscountViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameView;
        TextView titleView;
        TextView discountView;
        CardView cardView;
        ImageView logoView;
        View colorView;
        int discountId;
        int companyId;
        String companyName;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        DiscountViewHolder(View view) {
            super(view);
            companyNameView = (TextView) view.findViewById(R.id.ItemDiscountCompanyName);
            discountView = (TextView) view.findViewById(R.id.textViewDiscount);
            cardView = (CardView) view.findViewById(R.id.ItemDiscountItemBaseLayout);
            logoView = (ImageView) view.findViewById(R.id.DrawsItemLogoImage);
            colorView = view.findViewById(R.id.DiscountMenuColorView);
            titleView = (TextView) view.findViewById(R.id.ListItemCompanyFromCategoryDiscount);
        }
    }
}
