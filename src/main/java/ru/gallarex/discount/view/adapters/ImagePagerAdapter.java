/*
 * Pages through a list of image URLs. For each position it inflates a page view and loads the
 * image with Glide from the API base URL plus the relative path. It removes the page when the
 * pager discards it.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.R;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> imageUrls;

    public ImagePagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = inflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        Glide.with(context).load(Api.apiBaseUrl + imageUrls.get(position)).into(imageView);
        container.addView(rootView);
        // The inflated root view doubles as the page key that isViewFromObject and destroyItem
        // receive.
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to LinearLayout, so the root of pager_item must be a LinearLayout, or a
        // ClassCastException is thrown.
        container.removeView((LinearLayout) object);
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // Zero while no list is set, so instantiateItem is never asked for a page.
        return imageUrls != null ? imageUrls.size() : 0;
    }
}
