/*
 * Opens the shop page in a WebView with JavaScript enabled, sending the stored auth token as an
 * Authorization header. ShopWebViewClient keeps links whose host ends with the shop domain inside
 * the WebView and hands every other URL to an external ACTION_VIEW activity. The lifecycle
 * callbacks report pause, resume and stop to AppLockManager.
 */
package ru.gallarex.discount.view.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.utils.AppLockManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.views.ToolbarController;

public class ShopWebView extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_shop_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarBar);
        toolbar.setBackgroundResource(ThemeResources.getThemeGradient(this));
        ToolbarController toolbarController = new ToolbarController(this, toolbar);
        toolbarController.setLeftButtonImage(R.drawable.ic_back_arrow_round);
        toolbarController.setActionBar();
        toolbarController.bindBackButton();

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        // The header value is whatever is stored under "AUTH_TOKEN", which may be null. Extra
        // headers passed to loadUrl go only with that one request, not with later navigations.
        Map<String, String> extraHeaders = new android.support.v4.util.ArrayMap<>();
        extraHeaders.put("Authorization", PrefsHelper.getString2(this, "AUTH_TOKEN"));

        webView.loadUrl("https://shop.webstore.example/#/", extraHeaders);

        Log2.verbose("LINK", String.valueOf(extraHeaders.keySet()));

        webView.setWebViewClient(new ShopWebViewClient());
    }

    private class ShopWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the URL itself; returning true means the link
            // was handled elsewhere and the page stays.
            boolean returning = false;

            Uri uri = Uri.parse(url);

            // A URL with no host, such as a tel: link, fails this check and takes the external
            // branch.
            if (uri.getHost() != null && uri.getHost().endsWith("shop.webstore.example")) {
                returning = false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log2.verbose("LINK", "No activity for " + uri.getScheme());
                }

                returning = true;
            }

            return returning;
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
