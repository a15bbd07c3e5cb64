/*
 * Loads the URL from its intent into a WebView created in code, and uses the intent's title as the
 * activity title.
 */
package io.candy.api.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one web page (privacy policy, subscription help) in a WebView, titled by the caller.
 */
public class WebActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    public WebView webView;

    /**
     * Building the launch intent here makes the extras use the same keys that onCreate reads.
     */
    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
