/*
 * Shows the service's terms page in a WebView with JavaScript on, under a themed toolbar whose
 * back button is bound through ToolbarController. Links to the terms site's own host or its
 * subdomains load inside the WebView. Any other link goes to an external app through an
 * ACTION_VIEW intent.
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

import ru.gallarex.discount.R;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.views.ToolbarController;

public class LicenseWebView extends AppCompatActivity {

    private WebView webView;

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
        webView.loadUrl("https://portal.example/public/terms");
        // The client is set after loadUrl and governs link navigation from then on.
        webView.setWebViewClient(new ExternalLinkWebViewClient());
    }

    // Keeps the site's own pages inside the WebView and opens all other links externally
    private class ExternalLinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            String host = uri.getHost();
            // The host must equal the site host or end with "." plus it. A subdomain passes, but a
            // host that merely ends in the same letters without the dot does not. A URL with no
            // host, such as a mailto link, goes to the intent path.
            if (host != null && (host.equals("portal.example") || host.endsWith(".portal.example"))) {
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this link; ignore it.
            }
            // Returning true marks the URL as handled, so the WebView does not load it even when
            // no app could open it.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
