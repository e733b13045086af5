package ru.gallarex.discount.company;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.bumptech.glide.ListPreloader;

import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.view.adapters.FavoriteCompanyAdapter;

/**
 * Builds one request, item list and adapter per activity; getAdapter returns that same adapter on
 * every call.
 */
public class CompanyImageLoader {

    com.bumptech.glide.DrawableRequestBuilder<Company> companyRequest;

    ViewPreloadSizeProvider<Company> companies ;
    FavoriteCompanyAdapter adapter;
    ListPreloader recyclerAdapter;

    public CompanyImageLoader(Activity activity) {
        companyRequest = com.bumptech.glide.Glide.with(activity).from(Company.class).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(Color.WHITE))
                .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.FitCenter(activity),
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(activity, 4, 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP)});

        // This list is passed to both adapter and recyclerAdapter, so both work on the same items.
        companies = new ViewPreloadSizeProvider<>();
        adapter = new FavoriteCompanyAdapter(activity, companyRequest, companies);
        recyclerAdapter = new ListPreloader<>(adapter, companies, 2);
    }

    public FavoriteCompanyAdapter getAdapter() {
        return adapter;
    }
}
