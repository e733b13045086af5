/*
 * Lists companies as cards showing the name, the category, a circular logo and a like count whose
 * colour and heart image step up with the count. The Activity passed to the constructor is used to
 * inflate rows, to start Glide loads and to look up colours. Data comes from setCompanies. A tap
 * on a card sends the id and name that bindViewHolder stored in that card's holder to the
 * OnCompanyClickListener.
 */
package ru.gallarex.discount.view.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.company.Company;

public class CompanyAdapter extends RecyclerView.Adapter{

    private Activity activity;
    private List<Company> companies;
    private CompanyAdapter.OnCompanyClickListener listener;

    public CompanyAdapter(Activity activity){
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return companies != null ? companies.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createCompanyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindViewHolder((CompanyViewHolder) holder, position);
    }

    public CompanyViewHolder createCompanyViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(activity).inflate(R.layout.offer_company_item, parent, false);
        CompanyViewHolder holder = new CompanyViewHolder(view);
        // The id, the name and the listener are read when the card is tapped, so the tap reports
        // the company currently bound to this recycled holder, not the one it was created for.
        holder.cardView.setOnClickListener(v -> {
            if (listener != null) listener.onCompanyClick(holder.companyId, holder.companyName);
        });
        return holder;
    }

    public void bindViewHolder(CompanyViewHolder holder, int position) {
        Company company = companies.get(position);
        // The id and name are saved on the holder so that the click handler set in
        // createCompanyViewHolder can report them later.
        holder.companyId = company.getId();
        holder.companyName = company.getName();
        holder.nameView.setText(company.getName());
        holder.categoryView.setText(company.getCategory());
        // The logo URL is the API base URL followed by the company's image path. The placeholder
        // shows until the image arrives, and centerCrop followed by the circle crop gives a round
        // logo.
        Glide.with(activity)
                .load(Api.apiBaseUrl + company.getImageUrl())
                .asBitmap()
                .placeholder(R.drawable.default_photo)
                .centerCrop()
                .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(activity)})
                .into(holder.logo);
        holder.likesView.setText(String.valueOf(company.getLikesCount()));
        // The like count picks a colour tier for the card's colour strip, the count's text colour
        // and its heart background.
        int activatesCount = company.getLikesCount();
        // Tier 0 is applied first as the default, so a recycled card is always reset, and it stays
        // when the count is 0 or less because no branch below matches. Examples: 0 gives heart0, 7
        // gives heart1, 15 and 24 give heart2, and 25 or more gives heart3.
        holder.colorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.heart0color));
        holder.likesView.setTextColor(ContextCompat.getColor(activity, R.color.heart0color));
        holder.likesView.setBackgroundResource(R.drawable.heart0);
        if (activatesCount > 0 && activatesCount < 15) {
            holder.colorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.heart1color));
            holder.likesView.setTextColor(ContextCompat.getColor(activity, R.color.heart1color));
            holder.likesView.setBackgroundResource(R.drawable.heart1);

        } else if (activatesCount >= 15 && activatesCount < 25) {
            holder.colorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.heart2color));
            holder.likesView.setTextColor(ContextCompat.getColor(activity, R.color.heart2color));
            holder.likesView.setBackgroundResource(R.drawable.heart2);

        } else if (activatesCount >= 25) {
            holder.colorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.heart3color));
            holder.likesView.setTextColor(ContextCompat.getColor(activity, R.color.heart3color));
            holder.likesView.setBackgroundResource(R.drawable.heart3);
        }
    }

    /**
     * Does not notify the adapter, so the caller must call notifyDataSetChanged after replacing
     * the list.
     */
    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    public void setOnCompanyClickListener(CompanyAdapter.OnCompanyClickListener listener) {
        this.listener = listener;
    }

    public interface OnCompanyClickListener {
        void onCompanyClick(int id, String companyName);
    }

    /**
     * Holds the views looked up once per inflated card, plus the companyId and companyName that
     * bindViewHolder writes for the click handler.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView nameView;
        TextView categoryView;
        TextView likesView;
        CardView cardView;
        View colorView;
        int companyId;
        String companyName;

        CompanyViewHolder(View view) {
            super(view);
            logo = (ImageView) view.findViewById(R.id.offerLogo);
            nameView = (TextView) view.findViewById(R.id.offerCompanyName);
            categoryView = (TextView) view.findViewById(R.id.offerCompanyCategory);
            likesView = (TextView) view.findViewById(R.id.offerLucasTxt);
            cardView = (CardView) view.findViewById(R.id.offerRootLayout);
            colorView = view.findViewById(R.id.offerColorView);
        }
    }
}
