package com.ralreno.oncon.app.web;

import android.webkit.JavascriptInterface;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.rhtx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.RightMenuItem;

/**
 * The web screen's JS bridge (window.oncon): a page asks for WeChat authorisation, whose result
 * (WXEntryActivity's token exchange) goes back to the page's callback, and sets the screen's
 * right menu, whose taps go to the page's callback. Only the app's own pages are answered.
 */
public class WebJsBridge implements JSHandlerListener {
    public static final String NAME = "oncon";

    private final WebViewActivity activity;
    private volatile String authCallback;

    public WebJsBridge(WebViewActivity activity) {
        this.activity = activity;
    }

    /** Sends a WeChat auth request; the result goes to the page's function `callback`. */
    @JavascriptInterface
    public void wxAuth(String callback) {
        if (!activity.isOwnPage()) {
            return;
        }
        authCallback = callback;
        WXEntryActivity.setJsHandlerListener(this);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConfig.WX_APP_ID, false);
        api.registerApp(AppConfig.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = NAME;
        api.sendReq(req);
    }

    @Override
    public void dealed(JSONObject result) {
        callPage(authCallback, String.valueOf(result));
    }

    /**
     * Sets the right menu: items is a JSON array of {title, icon}; a tapped item's position and
     * title go to the page's function `callback`.
     */
    @JavascriptInterface
    public void setRightMenu(String items, String callback) {
        if (!activity.isOwnPage()) {
            return;
        }
        List<RightMenuItem> menu = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(items);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                RightMenuItem entry = new RightMenuItem();
                entry.title = item.optString("title");
                entry.iconUrl = item.optString("icon");
                menu.add(entry);
            }
        } catch (Exception e) {
            Log.error(e);
            return;
        }
        activity.runOnUiThread(() -> activity.showRightMenu(menu, position -> {
            try {
                callPage(callback, new JSONObject().put("position", position)
                        .put("title", menu.get(position).title).toString());
            } catch (Exception e) {
                Log.error(e);
            }
        }));
    }

    private void callPage(String callback, String argument) {
        if (callback == null || callback.isEmpty()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing() && activity.isOwnPage()) {
                activity.webView.evaluateJavascript(callback + "(" + argument + ")", null);
            }
        });
    }
}
