/*
 * An ArrayAdapter of Rating entries whose rows show the user name, the review, the rating value
 * inside a string resource, and a round avatar loaded with Glide. Items are added through the
 * standard ArrayAdapter methods. getView inflates each row once and reuses it through a holder
 * stored in the view's tag.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.Rating;

public class RatingAdapter extends ArrayAdapter<Rating> {

    private Context context;
    private LayoutInflater inflater;

    public RatingAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layout instead of the standard
        // ArrayAdapter row.
        super(context, 0);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rating rating = getItem(position);
        RatingViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_rating_red, parent, false);
            holder = new RatingViewHolder(convertView);
        } else {
            // The holder was put in the tag by the RatingViewHolder constructor when the row was
            // first inflated.
            holder = (RatingViewHolder) convertView.getTag();
        }

        holder.userNameView.setText(rating.userName);
        holder.reviewView.setText(rating.review);
        // rating.value is inserted into the R.string.user_rating format.
        holder.ratingView.setText(getContext().getString(R.string.user_rating, rating.value));
        // The avatar URL is the API base URL followed by the user's avatar path, and it is
        // circle-cropped.
        Glide.with(context)
                .load(Api.apiBaseUrl + rating.userAvatar)
                .asBitmap()
                .transform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .into(holder.avatarView);

        return convertView;
    }

    private class RatingViewHolder {

        TextView userNameView;
        TextView reviewView;
        TextView ratingView;
        ImageView avatarView;

        /**
         * Sets the regular font on the three text views once, when the row is created, and stores
         * itself as the view's tag for reuse.
         */
        public RatingViewHolder(View view) {
            userNameView = (TextView) view.findViewById(R.id.userNameText);
            userNameView.setTypeface(DsPlusApp.regularFont);

            reviewView = (TextView) view.findViewById(R.id.reviewText);
            reviewView.setTypeface(DsPlusApp.regularFont);

            ratingView = (TextView) view.findViewById(R.id.ratingText);
            ratingView.setTypeface(DsPlusApp.regularFont);

            avatarView = (ImageView) view.findViewById(R.id.RatingUserAvatar);

            view.setTag(this);
        }
    }
}
