/*
 * Shows a full-screen WebView that opens the URL saved as "weburl" in the "DataStore" preferences.
 * A plain WebViewClient keeps links inside the view rather than in a browser.
 */
package com.valbeRen.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebviewActivity extends AppCompatActivity {

    // Set by CustomHttpClient after a 403 or 404.
    public static boolean responseError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // An empty string is loaded when no URL was saved.
        webView.loadUrl(getSharedPreferences("DataStore", MODE_PRIVATE).getString("weburl", ""));
    }
}
