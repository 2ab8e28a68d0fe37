/*
 * Handles WeChat SDK callbacks sent to this activity. A successful login authorization has its
 * code exchanged over HTTP for an access token, and the outcome reaches a static JavaScript-bridge
 * listener as a JSON object. The IWXAPI routes each incoming intent to onReq or onResp. MyHandler
 * turns the reply into status "1" with the result, or status "0" when nothing came back. The
 * listener is static, so setJsHandlerListener must run before a response arrives.
 */
package com.ralreno.rhtx.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralreno.core.util.js.handler.JSHandlerListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.HttpRequester;

public class WXEntryActivity extends WXCallbackActivity {

	public static String TAG = WXEntryActivity.class.getSimpleName();

	/**
	 * Shared by every instance and read inside the static MyHandler.
	 */
	public static JSHandlerListener JSHandlerListener;

	public static void setJsHandlerListener(JSHandlerListener jsHandlerListener) {
		JSHandlerListener = jsHandlerListener;
	}

	public MyHandler handler;
	public IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set here because onNewIntent calls api without a null check.
		api = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, false);
		handler = new MyHandler(this);
		try {
			Intent i = getIntent();
			api.handleIntent(i, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes a later getIntent return the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Both branches only break, so every request just closes the activity.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
		this.finish();
	}

	@Override
	public void onResp(BaseResp resp) {

		int errCode = resp.errCode;

		// Only auth responses notify the page; other response types go only to the superclass.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && errCode == BaseResp.ErrCode.ERR_OK) {
			String code = ((SendAuth.Resp) resp).code;
			// Exchange the auth code for an access token; the result is delivered to MyHandler
			String url = String.format(AppConfig.wxApiUrl + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
					AppConfig.WX_APP_ID, "YOUR_WX_APP_SECRET", code);
			// The 1 passed here is the what value that handleMessage acts on.
			HttpRequester.request(handler, url, 1);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// A cancelled or denied auth carries no code: the page hears status "0" without a request
			handler.sendEmptyMessage(1);
		}

		super.onResp(resp);

		this.finish();
	}

	public static class MyHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a finished activity alive.
		 */
		public final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

		public MyHandler(WXEntryActivity activity) {
			this.wxEntryActivityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				try {
					JSONObject jsonResult = new JSONObject();
					if (null != bundle) {
						String result = bundle.getString("result");
						// A JSON body is stored as an object and plain text as a string; an empty
						// result gives status "0".
						if (!TextUtils.isEmpty(result)) {
							jsonResult.put("status", "1");
							try {
								jsonResult.put("result",new JSONObject(result));
							} catch (Throwable e1) {
								jsonResult.put("result",result);
							}
						} else {
							jsonResult.put("status", "0");
						}
						JSHandlerListener.dealed(jsonResult);
						return;
					} else {

						jsonResult.put("status", "0");
						JSHandlerListener.dealed(jsonResult);
						return;
					}
				} catch (JSONException e) {
					e.getMessage();
				}
				// Reached only when building the JSON threw, so the listener gets null.
				JSHandlerListener.dealed(null);
			}
		}
	}
}
