/*
 * Loads the page in the "url" extra into a WebView with JavaScript turned on. When the "title"
 * extra is present it becomes the action bar title. The view client and chrome client are both
 * built with this activity.
 */
package com.obvinia.hxz.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvinia.hxz.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page of the "url" extra; links stay inside the WebView.
 */
public class BrowserActivity extends Activity {

    private ActionBar actionBar;
    ProgressBar progressBar;
    private WebView webView;

    private void setupActionBar(String title) {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action_back);
        // An empty or missing title leaves the action bar with its default title.
        if (!TextUtils.isEmpty(title))
            actionBar.setTitle(title);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_webview);
        // The annotation only silences the lint warning about enabling JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient is what keeps link clicks inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        this.setContentView(R.layout.activity_browser);
        setupActionBar(getIntent().getStringExtra("title"));
        initViews();
        // initViews must run first, because webView stays null until it does.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
