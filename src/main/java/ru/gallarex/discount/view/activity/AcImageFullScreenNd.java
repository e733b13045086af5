/*
 * Shows a company's photos full screen in a swipeable pager, starting at a chosen photo. onCreate
 * reads a URL list and a start position from intent extras, gives the list to the inner
 * ImagePagerAdapter and jumps to that position. The adapter inflates one page per URL and loads
 * the image with Glide from Api.baseUrl plus the entry. The status bar is hidden each time the
 * window gains focus, and the home button acts as back.
 */
package ru.gallarex.discount.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.gallarex.discount.Api;
import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.transformer.ZoomOutPageTransformer;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.AppLockManager;

public class AcImageFullScreenNd extends AppCompatActivity {

    private LinearLayout decorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen_nd);
        decorView = (LinearLayout) findViewById(R.id.decorView);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.ViewPager);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_close_arrow_nd);
        }
        ArrayList<String> list = getIntent().getStringArrayListExtra("company.images.IMAGES_URLS_KEY");
        // Without the extra the pager opens at 0, the first photo.
        int position = getIntent().getIntExtra("company.images.IMAGES_URLS_POSITION", 0);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        // The URLs are set before setAdapter, so the first getCount already sees the full list and
        // no notifyDataSetChanged is needed.
        adapter.setUrls(list);
        mViewPager.setAdapter(adapter);
        // Must follow setAdapter to have an effect. ViewPager clamps the value into the page
        // range; for example, 2 opens the third photo.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "Фото компании на весь экран");
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockManager.onActivityPaused(this);
    }

    /**
     * The class is inner rather than static, so it can use the activity's LAYOUT_INFLATER_SERVICE
     * constant directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        Context context;
        ArrayList<String> urls;
        LayoutInflater inflater;

        ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        void setUrls(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, because instantiateItem returns the inflated
            // layout itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflation passes attachToRoot as false and adds the view by hand, so the returned
            // object is the page root rather than the pager.
            final View imageLayout = inflater.inflate(R.layout.pager_item, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
            // Each entry is appended to Api.baseUrl with no separator added, so the entries are
            // paths relative to that base.
            Glide.with(context).load(Api.baseUrl + urls.get(position)).into(imageView);
            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // The cast requires the root of pager_item to be a LinearLayout; any other root type
            // would throw ClassCastException here.
            view.removeView((LinearLayout) object);
        }
    }
}
