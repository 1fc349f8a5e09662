package com.zennono.hula.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennono.hula.R;
import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * Shows a web page, such as the terms or the privacy policy, under the title it is given.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_layout);
        // getStringExtra gives null when the "title_text" extra is missing, and that null is
        // passed on as the title.
        initActionBar(true, getIntent().getStringExtra("title_text"));
        WebView webView = findView(R.id.browser_web_view);
        // Setting a plain WebViewClient makes this WebView load tapped links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
