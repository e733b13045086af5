/*
 * Lists the companies of a CompanyObject supplied through setCompanyObject; a null entry in its
 * company list becomes a progress row (view type 1) and any other entry a company card (view type
 * 0). onBindViewHolder fills the name, short description, a badge text, a color chosen from the
 * global discount, and a circular logo. Card clicks pass the id, category and name stored on the
 * holder to OnCompanyClickListener. The badge text is rewritten in a fixed order: percent or
 * "bonus", then a coin value for showroom companies, then a CashBack text for flag 10 or 11, so
 * the last rule that matches decides what shows.
 */
package ru.gallarex.discount.view.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.math.BigDecimal;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.CustomTypefaceSpan;
import ru.gallarex.discount.utils.ViewStyler;

public class CategoryCompaniesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;

    private CompanyObject companyObject;
    private OnCompanyClickListener listener;

    private String city;
    public CategoryCompaniesAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // With no CompanyObject or no company list the adapter reports no rows.
        if (companyObject != null && companyObject.getCompanies() != null) {
            return companyObject.getCompanies().size();
        } else {
            return 0;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CompanyViewHolder) {
            CompanyViewHolder companyHolder = (CompanyViewHolder) holder;
            Company companyModel = companyObject.getCompanies().get(position);
            // The global discount drives both the first badge text and the badge color below.
            int discount = companyModel.getGlobalDiscount();
            companyHolder.companyName = companyModel.getName();
            companyHolder.companyId = String.valueOf(companyModel.getId());
            companyHolder.categoryName = companyModel.getCategory();
            companyHolder.nameText.setText(companyModel.getName());
            // A discount of 15 shows "15%", while 0 shows "bonus".
            if (discount == 0) {
                companyHolder.discountCircleText.setText("bonus");
            } else {
                companyHolder.discountCircleText.setText(String.valueOf(discount + "%"));
            }
            if (companyObject.getCompanies().get(position).isShowroom())  {
                // For a coin value printed as 40 the text is "40 3 " (length 5), so the span
                // covers the last three characters " 3 ".
                SpannableString spannableString = new SpannableString(String.valueOf(companyModel.getPcoinVal()) + " 3 ");
                // the "3" glyph is drawn as a coin by the coin font
                spannableString.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont),
                        spannableString.length() - 3, spannableString.length(), 0);
                companyHolder.discountCircleText.setText(spannableString);
            }

            // Flag 10 turns the fraction into a whole percent: pcoinProc 0.05 becomes 5 after
            // movePointRight(2), giving "5%\nCashBack"; longValue drops any remainder, so 0.125
            // gives 12.
            if (companyModel.getFlag() == 10) {
                Spannable span = new SpannableString(
                        String.format(Locale.ENGLISH, "%d", new BigDecimal(String.valueOf(companyModel.getPcoinProc())).movePointRight(2).longValue()).concat("%\nCashBack")
                );
                // The final eight characters, "CashBack", are drawn at half size.
                span.setSpan(
                        new RelativeSizeSpan(0.5f),
                        span.length() - "CashBack".length(),
                        span.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                companyHolder.discountCircleText.setText(span);

            } else if (companyModel.getFlag() == 11) {
                // With pcoinVal printed as 40 the text is "403\nCashBack" (length 12), so the coin
                // span from length-10 to length-9 covers index 2, the "3".
                Spannable span = new SpannableString(
                        String.valueOf(companyModel.getPcoinVal()).concat("3\nCashBack")
                );
                span.setSpan(
                        new RelativeSizeSpan(0.5f),
                        span.length() - "CashBack".length(),
                        span.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // the "3" glyph is drawn as a coin by the coin font
                span.setSpan(
                        new CustomTypefaceSpan("", DsPlusApp.coinFont),
                        span.length() - 10,
                        span.length() - 9,
                        0
                );

                companyHolder.discountCircleText.setText(span);
            }

            companyHolder.discountText.setText(companyModel.getDescriptionShort());
            // The color follows the global discount even when the badge text came from a coin or
            // CashBack rule.
            int color = AndroidUtils.getBadgeColor(activity, discount);
            companyHolder.discountCircleText.setTextColor(color);
            companyHolder.colorView.setBackgroundColor(color);

            // The placeholder shows until the logo loads; the logo is centre-cropped and then cut
            // to a circle.
            Glide
                    .with(activity)
                    .load(Api.apiBaseUrl + companyModel.getImageUrl())
                    .asBitmap()
                    .placeholder( R.drawable.default_photo)
                    .centerCrop()
                    .transform(new Transformation[]{new CropCircleTransformation(activity)})
                    .into(companyHolder.logoImage);
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder holder1 = (ProgressViewHolder) holder;
            holder1.progressBar.setIndeterminate(true);
        }
    }

    public void setCompanyObject(CompanyObject companyObject) {
        this.companyObject = companyObject;
    }

    public void setOnCompanyClickListener(CategoryCompaniesAdapter.OnCompanyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries in the company list mark progress rows.
        return companyObject.getCompanies().get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_company_from_category_nd, parent, false);
            CompanyViewHolder companyHolder = new CompanyViewHolder(view);
            holder = companyHolder;
            // The listener is attached once per holder and reads the holder fields when clicked,
            // so a recycled card reports the company it currently shows.
            companyHolder.baseCard.setOnClickListener(view1 -> {
                if (listener != null) {
                    listener.onCompanyClick(companyHolder.companyId, companyHolder.categoryName, companyHolder.companyName);
                }
            });
        } else if (viewType == 1) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_progress, parent, false);
            holder = new ProgressViewHolder(v);
        }
        return holder;
    }

    public interface OnCompanyClickListener{
        void onCompanyClick(String companyId, String categoryName, String companyName);

    }

    /**
     * The id, category and name fields are written on each bind so the click listener can read
     * them.
     */
    private class CompanyViewHolder extends RecyclerView.ViewHolder {
        View colorView;
        TextView discountText;
        CardView baseCard;
        ImageView logoImage;
        TextView discountCircleText;
        TextView nameText;
        String companyId;
        String categoryName;
        String companyName;

        CompanyViewHolder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.ListItemCompanyFromCategoryLogoImage);
            nameText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryCompanyName);
            discountText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryDiscount);
            discountCircleText = (TextView) itemView.findViewById(R.id.ListItemCompanyFromCategoryDiscountCircle);
            baseCard = (CardView) itemView.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout);
            colorView = itemView.findViewById(R.id.CategoryMenuColorView);
            ViewStyler.applyStyle((ViewGroup) itemView.findViewById(R.id.ListItemCompanyFromCategoryBaseLayout), DsPlusApp.regularFont);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ProgressViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
