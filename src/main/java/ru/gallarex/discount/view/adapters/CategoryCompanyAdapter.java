/*
 * Shows the companies from a CompanyObject's favorite-company list as cards in a RecyclerView.
 * Each card has a name, a short description, a round logo and a colored badge. The host passes
 * data in through setCompanyObject and a click callback through setListener. onCreateViewHolder
 * inflates a card and wires one click handler per holder, and onBindViewHolder fills the card from
 * the company at that position. Each bind copies the company's id, category and name into the
 * holder, so the handler set at creation reports whichever company the reused holder currently
 * shows.
 */
package ru.gallarex.discount.view.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.CustomTypefaceSpan;
import ru.gallarex.discount.utils.ViewStyler;

public class CategoryCompanyAdapter extends RecyclerView.Adapter<CategoryCompanyAdapter.CompanyViewHolder> {

    /**
     * Holds the list being shown. While it or its favorite list is null the adapter reports zero
     * items, so bindHolder is never asked for a row. Replacing it redraws nothing until the
     * RecyclerView is notified of a change.
     */
    private CompanyObject companyObject;
    private OnCompanyClickListener listener;
    private Activity activity;

    public CategoryCompanyAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return companyObject != null && companyObject.getFavoriteCompanies() != null ?
                companyObject.getFavoriteCompanies().size() : 0;
    }

    public CompanyViewHolder createHolder(ViewGroup parent, int viewType) {
        final CompanyViewHolder holder;
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_company_from_category_nd, parent, false);
        holder = new CompanyViewHolder(view);
        ViewStyler.applyTypeface((ViewGroup) view.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout),
                DsPlusApp.regularFont);
        // Set once per holder rather than once per bind. It reads the holder's fields at click
        // time, so it reports the company from the latest bind. While no listener is set, clicks
        // do nothing.
        holder.cardView.setOnClickListener(view1 -> {
            if (listener != null) listener
                    .onCompanyClick(holder.companyId, holder.category, holder.companyName);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setCompanyObject(CompanyObject companyObject) {
        this.companyObject = companyObject;
    }

    public void setListener(OnCompanyClickListener listener) {
        this.listener = listener;
    }

    public void bindHolder(CompanyViewHolder holder, int position) {
        Company companyNd = companyObject.getFavoriteCompanies().get(position);
        // The global discount drives both the default badge text and the badge color, even when
        // later steps replace the text.
        int companyBadge = companyNd.getGlobalDiscount();
        holder.companyName = companyNd.getName();
        holder.companyId = String.valueOf(companyNd.getId());
        holder.category = companyNd.getCategory();
        holder.nameView.setText(companyNd.getName());
        // Badge text is chosen in layers, and each later match overwrites the earlier one: the
        // discount text first, then the showroom coin text, then the flag 10 or 11 cashback text.
        // A zero discount shows the word bonus; otherwise a value such as 15 becomes 15%.
        if (companyBadge == 0) {
            holder.discountCircleView.setText("bonus");
        } else holder.discountCircleView.setText(String.valueOf(companyBadge + "%"));
        if (companyNd.isShowroom()) {
            SpannableString sp = new SpannableString(String.valueOf(companyNd.getPcoinVal()) + " 3 ");
            // The last three characters, the space-3-space suffix, get the coin typeface. For a
            // value of 20 the text is "20 3 " with length 5, and the span covers positions 2 to 5.
            sp.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), sp.length() - 3, sp.length(), 0);
            holder.discountCircleView.setText(sp);
        }
        if (companyNd.getFlag() == 10) { //кэшбэк в процентах
            // Multiplies the stored share by 100 and prints the product as String.valueOf renders
            // it, followed by a percent sign, a line break and CashBack.
            Spannable bs = new SpannableString(String.valueOf(companyNd.getPcoinProc() * 100).
                    concat("%\nCashBack"));
            // The last 8 characters are exactly CashBack, so only that word is drawn at half size.
            bs.setSpan(new RelativeSizeSpan(0.5f), bs.length() - 8, bs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.discountCircleView.setText(bs);
        } else if (companyNd.getFlag() == 11) { //кэшбэк в баллах
            Spannable bs = new SpannableString(String.valueOf(companyNd.getPcoinVal()).concat("3\nCashBack"));
            bs.setSpan(new RelativeSizeSpan(0.5f), bs.length() - 8, bs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For a value of 50 the text is 503, newline, CashBack, with length 12. Positions 4 to
            // 12 get the half-size span, and position 2 to 3, the appended 3, gets the coin
            // typeface.
            bs.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), bs.length() - 10, bs.length() - 9, 0);
            holder.discountCircleView.setText(bs);
        }
        holder.discountView.setText(companyNd.getDescriptionShort());
        // The color is looked up from the global discount, not from the cashback values. It is
        // applied to both the badge text and the side color strip.
        int color = AndroidUtils.getBadgeColor(activity, companyBadge);
        holder.discountCircleView.setTextColor(color);
        holder.colorView.setBackgroundColor(color);
        // The logo URL is the API base URL plus the company's relative image path. The default
        // photo shows while loading, and the bitmap is center-cropped and then cut to a circle.
        Glide.with(activity).load(Api.apiBaseUrl + companyNd.getImageUrl()).asBitmap()
                .placeholder(R.drawable.default_photo).centerCrop()
                .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(activity)})
                .into(holder.logoView);
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnCompanyClickListener {
        void onCompanyClick(String id, String category, String name);
    }

    /**
     * Keeps the subviews looked up once per inflated card. It also keeps the id, category and name
     * of the company last bound, which the click handler reads.
     */
    class CompanyViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView discountView;
        TextView discountCircleView;
        CardView cardView;
        View colorView;
        String companyId;
        String category;
        String companyName;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        CompanyViewHolder(View view) {
            super(view);
            logoView = (ImageView) view.findViewById(R.id.ListItemCompanyFromCategoryLogoImage);
            nameView = (TextView) view.findViewById(R.id.ListItemCompanyFromCategoryCompanyName);
            discountView = (TextView) view.findViewById(R.id.ListItemCompanyFromCategoryDiscount);
            discountCircleView = (TextView) view.findViewById(R.id.ListItemCompanyFromCategoryDiscountCircle);
            cardView = (CardView) view.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout);
            colorView = view.findViewById(R.id.CategoryMenuColorView);
        }
    }
}
