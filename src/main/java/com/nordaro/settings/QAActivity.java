/*
 * Shows a help page in a WebView under an action bar with an up button, keeping a loading tip
 * visible until the page reports it has finished. When an error arrives, the tip's text becomes
 * the failure message and the page is hidden. The error callback sets mLoadFailed, which the
 * finish callback checks, so a later finish cannot undo the failure view.
 */
package com.nordaro.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordaro.softkeyboard.R;

public class QAActivity extends AppCompatActivity {

    private TextView mLoadingTips;
    private WebView mWebView;
    private boolean mLoadFailed; // 加载失败后，随后的 onPageFinished 不再隐藏失败提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.setting_home_qa));

        mLoadingTips = findViewById(R.id.loading_tips);
        mWebView = findViewById(R.id.webview);
        // The URL comes from a string resource; the page's progress is reported to the client set
        // just below.
        mWebView.loadUrl(getResources().getString(R.string.url_qa));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mLoadFailed) {
                    return;
                }
                // Reached only while no error has been seen: swaps the tip for the page.
                mLoadingTips.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Set before the views change, so the onPageFinished that still follows an error
                // returns early and leaves the failure text showing.
                mLoadFailed = true;
                mLoadingTips.setText(getResources().getString(R.string.setting_webview_loading_failed));
                mLoadingTips.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen directly instead of relying on a declared parent, then lets the
        // superclass report its return value.
        finish();
        return super.onSupportNavigateUp();
    }
}
