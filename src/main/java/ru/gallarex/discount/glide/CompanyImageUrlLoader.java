/*
 * Glide URL loader that turns a Company model into its image URL. CompanyImageLoaderFactory
 * creates a new loader on each build call for Glide's registry.
 */
package ru.gallarex.discount.glide;

import android.content.Context;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.model.dto.company.Company;

public class CompanyImageUrlLoader extends BaseGlideUrlLoader {
    public CompanyImageUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(Object model, int width, int height) {
        // The cast throws ClassCastException for any model that is not a Company. The factory is
        // typed for Company only.
        return buildUrl((Company) model, width, height);
    }

    protected String buildUrl(Company model, int width, int height) {
        // width and height are ignored, so every target size loads the same URL, which
        // Api.resolveUrl builds from getImageUrl.
        return Api.resolveUrl(model.getImageUrl());
    }

    public static class CompanyImageLoaderFactory implements ModelLoaderFactory<Company, InputStream> {

        @Override
        public void teardown() {
            // We're not holding onto any resources, so there's nothing to clean up here.
        }

        @Override
        public ModelLoader<Company, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new CompanyImageUrlLoader(context);
        }
    }
}
