/*
 * Adapts a list of companies for an AdapterView and also serves Glide's list preloader. Each
 * favorite-company row shows a name, a short description, a discount or cashback badge, a colored
 * strip and a round logo. Items live in the ArrayAdapter's own storage. getView inflates a row
 * only when none is recycled, and otherwise reuses the ViewHolder stored as the row's tag. For
 * preloading, getPreloadItems returns the single company at a position, and
 * getPreloadRequestBuilder turns it into a load on the request builder passed to the constructor.
 */
package ru.gallarex.discount.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.CustomTypefaceSpan;

public class FavoriteCompanyAdapter extends ArrayAdapter<Company> implements ListPreloader.PreloadModelProvider<Company> {
    private static final String TAG = FavoriteCompanyAdapter.class.getSimpleName();
    private DrawableRequestBuilder<Company> requestManager;
    private ViewPreloadSizeProvider<Company> sizeProvider;
    private LayoutInflater inflater;
    private Context context;

    public FavoriteCompanyAdapter(Context context, DrawableRequestBuilder<Company> requestManager,
                                  ViewPreloadSizeProvider<Company> sizeProvider) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on the
        // ArrayAdapter's default row.
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.requestManager = requestManager;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public GenericRequestBuilder getPreloadRequestBuilder(Company item) {
        // Loads the Company object itself as the model, so the injected request builder must know
        // how to turn a Company into an image request.
        return requestManager.load(item);
    }

    @Override
    public List<Company> getPreloadItems(int position) {
        // Preloading works one item per position, so the list always has exactly one element.
        List<Company> items = new ArrayList<>(1);
        items.add(getItem(position));
        return items;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        Company companyNd = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_favorite_company_nd, parent, false);
            holder = new ViewHolder(convertView);
            // Before Lollipop, CardView pads its content to keep it off the rounded corners.
            // Turning that off lets the content reach the card edges on older devices. This is
            // done only when a new row is inflated.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                ((CardView) convertView.findViewById(R.id.topCardView)).setPreventCornerOverlap(false);
        } else {
            // The holder was stored as the tag by its constructor when the row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(companyNd.getName());
        holder.descriptionView.setText(companyNd.getDescriptionShort());
        // Badge text is layered: the discount or bonus text first, then the showroom coin text,
        // then the flag 10 or 11 cashback text. Each later match replaces the earlier one.
        if (companyNd.getGlobalDiscount() == 0) {
            holder.discountView.setText("bonus");
        } else holder.discountView.setText(String.valueOf(companyNd.getGlobalDiscount() + "%"));
        if (companyNd.isShowroom()) {
            SpannableString sp = new SpannableString(String.valueOf(companyNd.getPcoinVal()) + " 3 ");
            // The trailing space-3-space gets the coin typeface. A value of 20 gives "20 3 ", with
            // the span over the last three characters.
            sp.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), sp.length() - 3, sp.length(), 0);
            holder.discountView.setText(sp);
        }

        if (companyNd.getFlag() == 10) { //кэшбэк в процентах
            // Going through the decimal string avoids binary rounding. For example, 0.07 becomes
            // BigDecimal 0.07, is moved two places to 7 and is printed as 7, so the text reads 7%,
            // newline, CashBack. Any fraction left after the shift is dropped by longValue, so
            // 0.075 prints 7.
            Spannable bs = new SpannableString(String.format(Locale.ENGLISH, "%d", new BigDecimal(String.valueOf(companyNd.getPcoinProc())).movePointRight(2).longValue()).
                    concat("%\nCashBack"));
            // The half-size span covers the last 8 characters, which are exactly CashBack.
            bs.setSpan(new RelativeSizeSpan(0.5f), bs.length() - 8, bs.length(), bs.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.discountView.setText(bs);
        } else if (companyNd.getFlag() == 11) { //кэшбэк в баллах
            Spannable bs = new SpannableString(String.valueOf(companyNd.getPcoinVal()).concat("3\nCashBack"));
            bs.setSpan(new RelativeSizeSpan(0.5f), bs.length() - 8, bs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Targets the appended 3, which sits just before the newline. With a value of 50, the
            // text 503, newline, CashBack has length 12, and the span covers position 2 only.
            bs.setSpan(new CustomTypefaceSpan("", DsPlusApp.coinFont), bs.length() - 10, bs.length() - 9, 0);
            holder.discountView.setText(bs);
        }

        // The color follows the global discount even when cashback text has replaced the badge.
        int color = AndroidUtils.getBadgeColor(context, companyNd.getGlobalDiscount());
        holder.discountView.setTextColor(color);
        holder.colorView.setBackgroundColor(color);

        // Visibility is set in both branches because a recycled row may have hidden its logo for
        // an earlier company.
        if (Api.isMissingImage(companyNd.getImageUrl())) {
            holder.logoView.setVisibility(View.GONE);
        } else {
            holder.logoView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Api.apiBaseUrl + companyNd.getImageUrl())
                    .asBitmap().placeholder(R.drawable.default_photo).centerCrop()
                    .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.logoView);
        }

        return convertView;
    }

    /**
     * Created once per inflated row. The constructor sets the regular font on the name and badge
     * views and stores itself as the row's tag for reuse.
     */
    private class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        TextView discountView;
        ImageView logoView;
        View colorView;

        public ViewHolder(View view) {
            discountView = (TextView) view.findViewById(R.id.DiscountTextView);
            discountView.setTypeface(DsPlusApp.regularFont);
            nameView = (TextView) view.findViewById(R.id.CompanyNameTextView);
            nameView.setTypeface(DsPlusApp.regularFont);
            logoView = (ImageView) view.findViewById(R.id.pager);
            colorView = view.findViewById(R.id.FavoritesMenuColorView);
            descriptionView = (TextView) view.findViewById(R.id.ListItemCompanyFromCategoryDiscount);
            view.setTag(this);
        }
    }
}
