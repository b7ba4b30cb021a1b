/*
 * Shows an ad landing page full screen in a WebView. go is the entry point and packs the url and
 * impression list into intent extras. onCreate loads the page and reports the impressions only on
 * a fresh start. Back walks the page history before leaving, and onDestroy tears the WebView down.
 */
package com.jalrelia.ads.olosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrelia.sdk.datamgr.net.AdInfosManager;
import com.jalrelia.sdk.datamgr.net.UrlParams;

import java.util.ArrayList;

/** Shows an ad's landing page in a WebView and reports its impression urls once. */
public class WebVewActivity extends Activity {
    /**
     * Extra keys that go writes and onCreate reads.
     */
    static final String EXTRA_URL = "url";
    static final String EXTRA_IMPRESSION_URLS = "impressionUrls";
    private WebView webView;

    public static void go(Context context, String url, ArrayList<String> impressionUrls) {
        Intent intent = new Intent(context, WebVewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putStringArrayListExtra(EXTRA_IMPRESSION_URLS, impressionUrls);
        // A non-Activity context, such as the application, needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // A missing url leaves a blank page, but the impressions below are still reported.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
        // Not again when the activity is recreated.
        if (savedInstanceState == null) {
            ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMPRESSION_URLS);
            // The impression urls go out with an empty UrlParams from a builder with nothing set.
            AdInfosManager.report(AdInfosManager.urlParams(urls, UrlParams.newBuilder().build()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; only at its start does it close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // A WebView holds native resources until destroy is called; nulling it keeps later
            // calls from reaching the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
