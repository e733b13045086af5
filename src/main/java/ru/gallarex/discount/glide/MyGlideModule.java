package ru.gallarex.discount.glide;

import android.content.Context;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.InputStream;

import ru.gallarex.discount.model.dto.company.Company;

public class MyGlideModule implements a_2 {
    /**
     * No builder options are changed.
     */
    @Override
    public void a(Context context, h_2 builder) {
    }

    @Override
    public void a(Context context, g_2 glide) {
        // Lets Glide take a Company as the model and get an InputStream through
        // CompanyImageUrlLoader.
        glide.a(Company.class, InputStream.class, new CompanyImageUrlLoader.CompanyImageLoaderFactory());
    }
}
