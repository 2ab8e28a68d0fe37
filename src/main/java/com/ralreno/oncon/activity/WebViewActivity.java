package com.ralreno.oncon.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.web.WebJsBridge;
import com.ralreno.oncon.app.web.WebViewRightMenuItemDecoration;
import com.ralreno.oncon.app.web.WebViewRightMenuPWAdapter;

import java.util.List;

import unnamed.AppConfig;
import unnamed.RightMenuItem;

/**
 * Shows the web page of the "url" extra, with the "title" extra as the screen title when given.
 * The app's own pages reach the app through the JS bridge (WeChat authorisation, the right menu).
 */
public class WebViewActivity extends Activity {
    public WebView webView;
    public PopupWindow rightMenu;
    /** The page shown now, followed as links are taken. */
    public volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
            }
        });
        webView.addJavascriptInterface(new WebJsBridge(this), WebJsBridge.NAME);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            pageUrl = url;
            webView.loadUrl(url);
        }
    }

    /** True for a page of the app's server or of its live or service page addresses. */
    public boolean isOwnPage() {
        String origin = origin(pageUrl);
        for (String own : new String[] {AppConfig.serverUrl, AppConfig.LIVE_WEB_URL, AppConfig.customerServiceUrl}) {
            if (origin != null && origin.equals(origin(own))) {
                return true;
            }
        }
        return false;
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(String.valueOf(url));
        return uri.getAuthority() == null ? null : uri.getScheme() + "://" + uri.getAuthority();
    }

    /** Shows the menu button; a tap on it opens the page's items in a popup. */
    public void showRightMenu(List<RightMenuItem> items, WebViewRightMenuPWAdapter.OnItemClickListener listener) {
        View button = findViewById(R.id.web_menu);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new GridLayoutManager(this, 1));
            list.addItemDecoration(new WebViewRightMenuItemDecoration());
            WebViewRightMenuPWAdapter adapter = new WebViewRightMenuPWAdapter(this, items);
            adapter.listener = position -> {
                rightMenu.dismiss();
                listener.onItemClick(position);
            };
            list.setAdapter(adapter);
            rightMenu = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            rightMenu.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));
            rightMenu.showAsDropDown(button);
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
