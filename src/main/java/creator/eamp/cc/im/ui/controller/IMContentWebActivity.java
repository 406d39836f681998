/*
 * Opens a link from a chat message in an in-app WebView with JavaScript enabled. The url extra is
 * trimmed and given an http scheme when it lacks one. The toolbar shows the URL while the page
 * loads, and the page title once loading finishes.
 */
package creator.eamp.cc.im.ui.controller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.R;

/**
 * 打开聊天里的链接（url）
 */
public class IMContentWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_content_web);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = StrUtils.o2s(getIntent().getStringExtra("url")).trim();
        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + url;
        }
        WebView webView = findViewById(R.id.im_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                toolbar.setTitle(view.getTitle());
            }
        });
        // This URL title holds only until onPageFinished replaces it with the page's own title.
        toolbar.setTitle(url);
        webView.loadUrl(url);
    }
}
