package ru.gallarex.discount.company;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.i.i;
import com.bumptech.glide.i_2;

import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.view.adapters.FavoriteCompanyAdapter;

/**
 * Builds one request, item list and adapter per activity; getAdapter returns that same adapter on
 * every call.
 */
public class CompanyImageLoader {

    com.bumptech.glide.c_2<Company> companyRequest;

    i<Company> companies ;
    FavoriteCompanyAdapter adapter;
    i_2 recyclerAdapter;

    public CompanyImageLoader(Activity activity) {
        companyRequest = com.bumptech.glide.g_2.a(activity).a(Company.class).a(com.bumptech.glide.load.b.b_2.ALL)
                .a(new ColorDrawable(Color.WHITE))
                .a(new com.bumptech.glide.load.g_2[]{new com.bumptech.glide.load.resource.bitmap.i(activity),
                        new c.a.a.a.c_2(activity, 4, 0, c.a.a.a.c_2.a_2.TOP)});

        // This list is passed to both adapter and recyclerAdapter, so both work on the same items.
        companies = new i<>();
        adapter = new FavoriteCompanyAdapter(activity, companyRequest, companies);
        recyclerAdapter = new i_2<>(adapter, companies, 2);
    }

    public FavoriteCompanyAdapter getAdapter() {
        return adapter;
    }
}
