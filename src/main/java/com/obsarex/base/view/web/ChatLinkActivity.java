package com.obsarex.base.view.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsarex.base.R;

public class ChatLinkActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /** Opens a saved chat link; from (1 = chat), icon and linkId are not needed to show the page. */
    public static void startLink(Context context, int from, String url, String title, String icon, String linkId) {
        context.startActivity(new Intent(context, ChatLinkActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title));
    }

    /** Opens a URL tapped in a message; from (1 = chat) and clientSeq are not needed to show the page. */
    public static void startUrl(Context context, int from, String url, String clientSeq) {
        startLink(context, from, url, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_link);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView titleView = findViewById(R.id.chat_link_title);
        // Without a given title the URL stands in until the page names itself.
        boolean hasTitle = !TextUtils.isEmpty(title);
        titleView.setText(hasTitle ? title : url);
        WebView webView = findViewById(R.id.chat_link_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!hasTitle && !TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(url);
    }
}
