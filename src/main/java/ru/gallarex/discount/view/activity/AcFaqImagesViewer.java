/*
 * Full-screen pager of images whose URLs arrive as a string-list extra set by createIntent.
 * onCreate installs a toolbar whose home button acts as back and gives the pager a zoom-out page
 * transition. It then hands the URL list to ImagePagerAdapter and notifies it. The status bar is
 * hidden again whenever the window regains focus, and the lifecycle callbacks report start and
 * pause to AppLockManager.
 */
package ru.gallarex.discount.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.gallarex.discount.R;
import ru.gallarex.discount.transformer.ZoomOutPageTransformer;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.view.adapters.ImagePagerAdapter;

public class AcFaqImagesViewer extends AppCompatActivity {

    private ViewPager pager;
    private LinearLayout imagesLayout;

    public static Intent createIntent(AppCompatActivity ac,  ArrayList<String> imageUrls){
        Intent intent = new Intent(ac, AcFaqImagesViewer.class);
        // This key must match the one read in onCreate.
        intent.putStringArrayListExtra("dev.example.IMAGE_URLS", imageUrls);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_images_viewer);
        imagesLayout = (LinearLayout) findViewById(R.id.AcImagesMainView);
        pager = (ViewPager) findViewById(R.id.faqPager);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_close_arrow_nd);
        }
        ArrayList<String> urls = new ArrayList<>();
        if (getIntent() != null){
            urls = getIntent().getStringArrayListExtra("dev.example.IMAGE_URLS");
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);
        pager.setAdapter(adapter);
        // The URLs are set after the adapter is attached, so notifyDataSetChanged is required.
        // ViewPager throws IllegalStateException if an attached adapter's count changes without
        // that call.
        adapter.setImageUrls(urls);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // SYSTEM_UI_FLAG_FULLSCREEN on its own is not sticky, so it is set again each time the
        // window gets focus back, for example after a dialog closes.
        if (hasFocus) {
            if (imagesLayout != null) {
                imagesLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's close icon sits in the home slot, so tapping it acts like the back
            // key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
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
        AppLockManager.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLockManager.onActivityPaused(this);
    }
}
