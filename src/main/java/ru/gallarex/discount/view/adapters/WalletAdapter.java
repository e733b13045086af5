/*
 * Shows a paged list of user bonuses in a RecyclerView, where each entry's own view type decides
 * whether it is drawn as a wallet card or a progress row. Pages are appended with addBonuses, and
 * an empty page sets endReached, which isEndReached reports. removeLastItem and clearBonuses
 * shrink the list, but only clearBonuses notifies the RecyclerView, so other changes need the
 * caller to notify it. Binding fills a wallet card with a round image, the update time, the
 * company name, the sum, the source, and a value formatted by the bonus type id.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.bonuses.UserBonus;
import ru.gallarex.discount.utils.DateFormatter;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty and is never reassigned, only added to, removed from or cleared.
     */
    private List<UserBonus> bonuses = new ArrayList<>();

    /**
     * Set when a page arrives empty, or directly through setEndReached.
     */
    private boolean endReached;

    public WalletAdapter(Context context) {
        this.context = context;
    }


    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        return bonuses != null ? bonuses.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bonus at this position, not from the position itself.
        return getBonus(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only wallet rows are bound; progress rows have nothing to fill.
        switch (getItemViewType(position)) {
            case ViewTypes.TYPE_WALLET:
                bindWalletViewHolder((WalletViewHolder) holder, position);
                break;
        }

    }

    public void addBonuses(List<UserBonus> bonusArray) {
        // An empty page marks the end and a non-empty page is appended. Neither case notifies the
        // adapter.
        if (bonusArray.size() == 0) {
            endReached = true;
        } else {
            bonuses.addAll(bonusArray);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is chosen by the entry itself, so a progress row is an entry whose
        // getViewType returns TYPE_PROGRESS.
        return bonuses.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two ViewTypes constants leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ViewTypes.TYPE_WALLET) {
            View view = LayoutInflater.from(context).inflate(R.layout.new_wallet_rcv_item_layout, parent, false);
            viewHolder = new WalletViewHolder(view);
        } else if (viewType == ViewTypes.TYPE_PROGRESS) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public void removeLastItem() {
        // The list is an ArrayList, so on an empty list size() - 1 is -1 and remove throws
        // IndexOutOfBoundsException.
        bonuses.remove(bonuses.size() - 1);
    }

    static class WalletViewHolder extends RecyclerView.ViewHolder {

        TextView updatedAtView;
        TextView nameView;
        TextView sumView;
        TextView valueView;
        TextView typeView;
        ImageView walletImage;
        TextView rubSignView;
        TextView coinSignView;
        LinearLayout root;

        WalletViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.walletItemRootLayout);

            updatedAtView = (TextView) view.findViewById(R.id.updateAtTxt);
            updatedAtView.setTypeface(DsPlusApp.regularFont);

            nameView = (TextView) view.findViewById(R.id.nameTxt);
            nameView.setTypeface(DsPlusApp.boldFont);

            walletImage = (ImageView) view.findViewById(R.id.walletImage);

            sumView = (TextView) view.findViewById(R.id.sumTxt);
            sumView.setTypeface(DsPlusApp.regularFont);

            valueView = (TextView) view.findViewById(R.id.valueTxt);
            valueView.setTypeface(DsPlusApp.boldFont);

            typeView = (TextView) view.findViewById(R.id.typeTxt);
            typeView.setTypeface(DsPlusApp.regularFont);

            rubSignView = (TextView) view.findViewById(R.id.rubSignTxt);
            rubSignView.setTypeface(DsPlusApp.regularFont);

            coinSignView = (TextView) view.findViewById(R.id.coinSignTxt);
            coinSignView.setTypeface(DsPlusApp.coinFont);


        }

    }

    public void clearBonuses() {
        // The size is read before clearing so that the removed range covers every old item.
        int size = bonuses.size();
        bonuses.clear();
        notifyItemRangeRemoved(0, size);
    }


    /**
     * The values UserBonus.getViewType is compared against in onCreateViewHolder and
     * onBindViewHolder.
     */
    public class ViewTypes {
        public static final int TYPE_WALLET = 0;
        public static final int TYPE_PROGRESS = 1;
    }

    public UserBonus getBonus(int position) {
        return bonuses.get(position);
    }

    public boolean isEndReached() {
        return endReached;
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
    }


    private void bindWalletViewHolder(WalletViewHolder holder, int position) {
        UserBonus bonus = bonuses.get(position);

        Glide.with(context)
                .load(Api.apiBaseUrl + bonus.getImageUrl())
                .asBitmap()
                .centerCrop()
                .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .into(holder.walletImage);

        // getUpdatedAt is cast to long before formatting.
        String updateAt = DateFormatter.formatDateTime((long) bonus.getUpdatedAt());
        holder.updatedAtView.setText(updateAt);

        holder.nameView.setText(bonus.getCompanyName());
        Log2.verbose("NAME", "NAME: " + bonus.getCompanyName());

        // The Russian locale uses a comma as the decimal separator, so 1234.5 becomes "1234,50".
        // %.2f always ends with two digits, so the span over the last two characters draws the
        // fraction at 80% size.
        String formattedSum = String.format(new Locale("ru"), "%.2f", bonus.getSumm());
        Spannable spanText = new SpannableString(formattedSum);
        spanText.setSpan(new RelativeSizeSpan(0.8f), formattedSum.length() - 2, formattedSum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.sumView.setText(spanText);

        // The sign's current text is read back and re-wrapped at 80% size; on a recycled row the
        // text is already the smaller sign and is wrapped again at the same size.
        String rub = holder.rubSignView.getText().toString();
        Spannable spanRub = new SpannableString(rub);
        spanRub.setSpan(new RelativeSizeSpan(0.8f), 0, rub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.rubSignView.setText(spanRub);

        holder.typeView.setText(bonus.getSource());

        // Type 1 shows the value with two decimals, a smaller fraction and a smaller coin sign.
        // Type 2 and any other type show it rounded to a whole number, so 12.6 becomes "13", and
        // leave the coin sign unchanged.
        if (bonus.getTypeId() == 1) {
            formattedSum = String.format(new Locale("ru"), "%.2f", bonus.getValue());
            spanText = new SpannableString(formattedSum);
            spanText.setSpan(new RelativeSizeSpan(0.8f), formattedSum.length() - 2, formattedSum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.valueView.setText(spanText);

            String coin = holder.coinSignView.getText().toString();
            Spannable spanCoin = new SpannableString(coin);
            spanCoin.setSpan(new RelativeSizeSpan(0.8f), 0, spanCoin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.coinSignView.setText(spanCoin);

        } else if (bonus.getTypeId() == 2) {
            String coin = String.format(new Locale("ru"), "%.0f", bonus.getValue());
            holder.valueView.setText(coin);

        } else {
            String coin = String.format(new Locale("ru"), "%.0f", bonus.getValue());
            holder.valueView.setText(coin);
        }

    }

}
