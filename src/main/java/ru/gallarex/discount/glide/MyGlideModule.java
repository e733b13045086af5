/*
 * Glide module that keeps the default builder options and registers the Company loader factory.
 * With it, Glide can load a Company object as an InputStream from its image URL.
 */
package ru.gallarex.discount.glide;

import android.content.Context;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.InputStream;

import ru.gallarex.discount.model.dto.company.Company;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(Company.class, InputStream.class, new CompanyImageUrlLoader.CompanyImageLoaderFactory());
    }
}
