package ru.gallarex.discount.company;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.bumptech.glide.ListPreloader;

import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.view.adapters.FavoriteCompanyAdapter;

/**
 * Builds one request, size provider and adapter per activity; getAdapter returns that same adapter on
 * every call.
 */
public class CompanyImageLoader {

    com.bumptech.glide.DrawableRequestBuilder<Company> companyRequest;

    ViewPreloadSizeProvider<Company> sizeProvider ;
    FavoriteCompanyAdapter adapter;
    ListPreloader preloader;

    public CompanyImageLoader(Activity activity) {
        companyRequest = com.bumptech.glide.Glide.with(activity).from(Company.class).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(Color.WHITE))
                .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.FitCenter(activity),
                        new jp.wasabeef.glide.transformations.RoundedCornersTransformation(activity, 4, 0, jp.wasabeef.glide.transformations.RoundedCornersTransformation.CornerType.TOP)});

        // This size provider is passed to both adapter and preloader, so both use the same view size.
        sizeProvider = new ViewPreloadSizeProvider<>();
        adapter = new FavoriteCompanyAdapter(activity, companyRequest, sizeProvider);
        preloader = new ListPreloader<>(adapter, sizeProvider, 2);
    }

    public FavoriteCompanyAdapter getAdapter() {
        return adapter;
    }
}
