package ru.gallarex.discount.glide;

import android.content.Context;

import com.bumptech.glide.load.c.b.a_2;
import com.bumptech.glide.load.c.c_2;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.model.dto.company.Company;

public class CompanyImageUrlLoader extends a_2 {
    public CompanyImageUrlLoader(Context context) {
        super(context);
    }

    @Override
    protected String b(Object model, int width, int height) {
        // The cast assumes the loader is only used for Company models, as MyGlideModule registers
        // it.
        return buildUrl((Company) model, width, height);
    }

    /**
     * width and height are ignored, so every target size requests the same URL.
     */
    protected String buildUrl(Company model, int width, int height) {
        return Api.resolveUrl(model.getImageUrl());
    }

    public static class CompanyImageLoaderFactory implements m<Company, InputStream> {

        @Override
        public void a() {
            // We're not holding onto any resources, so there's nothing to clean up here.
        }

        @Override
        public l<Company, InputStream> a(Context context, c_2 factories) {
            return new CompanyImageUrlLoader(context);
        }
    }
}
