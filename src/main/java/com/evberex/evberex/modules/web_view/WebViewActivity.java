/*
 * Loads the page named by the URL extra into a WebView with JavaScript on, hides the progress bar
 * when a page finishes, and leaves the screen from a back label.
 */
package com.evberex.evberex.modules.web_view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.BaseActivity;

/**
 * Shows the page whose address comes in the URL extra; links open inside it.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        final View progressBar = findViewById(R.id.web_view_pgb);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links followed from the page load in this WebView rather than in
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once hidden, the bar is not shown again for later pages.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
        findViewById(R.id.web_view_txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
