package com.ralreno.oncon.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import unnamed.RightMenuItem;

/**
 * Shows the web page of the "url" extra, with the "title" extra as the screen title when given.
 * The page reaches the app through the JS bridge (WeChat authorisation, the right menu).
 */
public class WebViewActivity extends Activity {
    public WebView webView;
    public PopupWindow rightMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new WebJsBridge(this), WebJsBridge.NAME);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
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
