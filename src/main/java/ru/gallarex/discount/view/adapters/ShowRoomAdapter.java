/*
 * Shows company items as images from a list supplied through setItems, which must be called before
 * the RecyclerView asks for the item count because getItemCount reads the list directly. Each bind
 * stores the company's id, name, global discount and internet-shop flag on the holder, and a tap
 * on the image passes these to OnShowRoomClickListener. An item named "company.name.QR_CODE" shows
 * the QR text view and an empty image instead of a loaded logo.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;

public class ShowRoomAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Company> items;
    private OnShowRoomClickListener listener;

    public ShowRoomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) return 0;
        return items.size();
    }

    public ShowRoomViewHolder createShowRoomHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_show_room, parent, false);

        ShowRoomViewHolder holder = new ShowRoomViewHolder(view);

        // Attached once per holder; the lambda reads the holder fields when tapped, so it reports
        // the item bound most recently.
        holder.image.setOnClickListener(view1 -> {
            if (listener != null) {
                listener.onShowRoomClick(holder.companyId, holder.companyName, holder.discount, holder.internetShop);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShowRoom((ShowRoomViewHolder) holder, position);
    }

    public void setItems(List<Company> shopItems) {
        // The list is kept as given, without copying.
        items = shopItems;
    }

    public void setOnShowRoomClickListener(ShowRoomAdapter.OnShowRoomClickListener listener) {
        this.listener = listener;
    }

    public void bindShowRoom(ShowRoomViewHolder holder1, int position) {
        Company item = items.get(position);
        // The QR entry shows the text instead of a logo; its own id, discount and shop flag are
        // stored on the holder as well.
        if (!item.getName().equals("company.name.QR_CODE")) {

            // A recycled holder may still show the QR text from an earlier bind, so it is hidden
            // here.
            holder1.qrText.setVisibility(View.GONE);
            holder1.companyId = item.getId();
            holder1.companyName = item.getName();
            holder1.discount = item.getGlobalDiscount();
            holder1.internetShop = item.isInternetShop();
            Glide
                    .with(context)
                        .load(Api.apiBaseUrl + items.get(position).getImageUrl())
                        .asBitmap()
                        .centerCrop()
                        .transform(new Transformation[]{new CropCircleTransformation(context)})
                        .into(holder1.image);
        } else {
            holder1.companyId = item.getId();
            holder1.companyName = item.getName();
            holder1.discount = item.getGlobalDiscount();
            holder1.internetShop = item.isInternetShop();
            // Clearing first cancels a logo load still pending from the holder's previous row, so
            // it cannot land on the QR item, and then the old bitmap is removed.
            Glide.clear(holder1.image);
            holder1.image.setImageDrawable(null);
            holder1.qrText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShowRoomHolder(parent, viewType);
    }

    public interface OnShowRoomClickListener {
        void onShowRoomClick(int companyId, String companyName, int discount, boolean isShop);
    }

    /**
     * Besides the image and QR text views, the holder keeps the values the image's click listener
     * sends.
     */
    class ShowRoomViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView qrText;
        int companyId;
        String companyName;
        int discount;
        boolean internetShop;

        ShowRoomViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.showRoomImage);
            qrText = (TextView) itemView.findViewById(R.id.qrTextView);
        }
    }
}
