/*
 * Shows the privacy statement by loading the url_privacy string resource into a WebView, with a
 * text tip shown while it loads or after it fails. The WebViewClient switches between the tip and
 * the page. onPageFinished reveals the page unless a failure was recorded, and onReceivedError
 * records the failure and shows the failure text in place of the page.
 */
package com.nordaro.settings;

import android.annotation.TargetApi;
import android.os.Build;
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

/**
 * 隐私声明页面
 */
public class PrivacyActivity extends AppCompatActivity {
    private TextView mLoadingTips; // 加载提示，页面加载中或加载失败时显示
    private WebView mWebView;
    private boolean mLoadFailed; // 加载失败后，随后的 onPageFinished 不再隐藏失败提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.setting_home_privacy));

        // 初始化 AndroidWebView
        mLoadingTips = findViewById(R.id.loading_tips);
        mWebView = findViewById(R.id.webview);
        mWebView.loadUrl(getResources().getString(R.string.url_privacy));
        mWebView.setWebViewClient(new WebViewClient() {  // 根据加载结果切换提示与网页的显示
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mLoadFailed) {
                    return;
                }
                mLoadingTips.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

            // This overload takes a WebResourceRequest, which exists only from API 23 (M).
            // mLoadFailed is never cleared, so once set, the page stays hidden for the rest of
            // this activity's life.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                mLoadFailed = true;
                mLoadingTips.setText(getResources().getString(R.string.setting_webview_loading_failed));
                mLoadingTips.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
