/*
 * Robolectric tests of account features run against a stub server started on a free port before
 * each test, with the test user set in AccountData. They cover confirming, cancelling and reusing
 * a QR login, and registering and clearing a push token for a device channel along with delivering
 * a clicked push. They also cover contact QR codes opening add-friend, the WeChat auth result
 * returned to a web page through the JS bridge, and the share report sent from the conference
 * screen.
 */
package com.ralreno.oncon;

import static com.ralreno.oncon.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.conf.ConfInfoActivity;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.app.web.WebJsBridge;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.rhtx.wxapi.WXEntryActivity;
import com.ralreno.stub.server.AccountRoutes;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ConfRoutes;
import com.ralreno.stub.server.PushRoutes;
import com.ralreno.stub.server.ReportRoutes;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.PushInitializer;
import unnamed.PushRegistrar;
import unnamed.QrCodec;
import unnamed.ServerApi;
import unnamed.SharePopupWindow;

import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/** QR-code login confirmation, push token registration and the WeChat auth callback. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    @Before
    public void server() throws Exception {
        // AllRoutes.start(0) picks a free port, and the WeChat API URL points at the same stub so
        // auth calls are answered locally.
        AppConfig.serverUrl = AllRoutes.start(0);
        AppConfig.wxApiUrl = AppConfig.serverUrl;
        // The account name and the IM name are both set, so code that reads either one identifies
        // the same test user.
        AccountData.getInstance().setUsername("13800000009");
        AccountData.getInstance().setIMUsername("13800000009");
    }

    /**
     * Opens the confirm screen for a QR id, clicks the given button and waits until the screen is
     * finishing.
     */
    private Activity answerQrLogin(String qrcodeId, int button) throws Exception {
        Intent intent = new Intent().putExtra("qrcodeID", qrcodeId);
        Activity activity = Robolectric.buildActivity(QrcodeLoginConfirmActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void qrCodeLoginIsConfirmedOrCancelled() throws Exception {
        // The stub creates a new QR login and returns its id as the data.
        String confirmed = (String) ServerApi.post("/api/user/qrlogin/new").getData();
        answerQrLogin(confirmed, R.id.confirm);
        // Confirming records the id as confirmed, with the user name appended after a colon.
        assertEquals("confirmed:13800000009", AccountRoutes.qrLogins.get(confirmed));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        String cancelled = (String) ServerApi.post("/api/user/qrlogin/new").getData();
        answerQrLogin(cancelled, R.id.cancel);
        assertEquals("cancelled", AccountRoutes.qrLogins.get(cancelled));

        // Confirming an id a second time is refused, and the screen shows the expired message.
        answerQrLogin(confirmed, R.id.confirm);
        assertEquals("QR code expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushTokenIsReportedByTheDevicesChannelAndCleared() throws Exception {
        // the HMS channel hands its token to the app's receiver, which reports it
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(ThirdIMCore.enableHMS());
        PushInitializer.init();
        waitFor(() -> PushRoutes.terminals.containsKey("13800000009"));
        // The terminal value stored for the user starts with the channel's app id and a token
        // prefix, joined by a bar.
        assertTrue(PushRoutes.terminals.get("13800000009").startsWith("hw-oncon-appid|hw-"));
        PushRegistrar.unregister();
        // Unregistering removes the terminal entry before the call returns, so no wait is needed.
        assertFalse(PushRoutes.terminals.containsKey("13800000009"));
        ShadowBuild.setManufacturer("oppo");
        // With a different manufacturer the MiPush channel stays off.
        assertFalse(ThirdIMCore.enableMiPush());

        List<SIXmppMessage> clicked = new ArrayList<>();
        ThirdIMCore.addThirdPushListener(clicked::add);
        // A clicked push payload in JSON becomes a message with its sender and text, which is
        // passed to the registered listener.
        ThirdIMCore.pushClicked("{\"id\":\"m1\",\"from\":\"13800000002\",\"text\":\"hi\"}");
        assertEquals("13800000002", clicked.get(0).from);
        assertEquals("hi", clicked.get(0).textContent);
    }

    @Test
    public void contactQrCodeOpensAddFriend() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // QR payloads are encrypted with the app key. A phone-and-name pair opens add-friend with
        // the spaces stripped from the number.
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("138 0000 0003,Ann", AppConfig.qrKey));
        Intent add = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("13800000003", add.getStringExtra("qrcode_mobile"));
        // A short number with a name also opens add-friend, and the name travels as the
        // qrcode_name extra.
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("8001,Desk", AppConfig.qrKey));
        add = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("Desk", add.getStringExtra("qrcode_name"));
        // A payload with three fields starts no screen.
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("8001,Desk,x", AppConfig.qrKey));
        assertEquals(null, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPagesWeChatRequestReturnsTheTokenToThePage() throws Exception {
        // A page on the stub server exposes the JS bridge, and wxAuth registers onAuth as the
        // function to call with the result.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", AppConfig.serverUrl + "/bind")).setup().get();
        WebJsBridge bridge = (WebJsBridge) shadowOf(page.webView).getJavascriptInterface(WebJsBridge.NAME);
        bridge.wxAuth("onAuth");
        // WeChat answers the auth request through the app's WXEntryActivity
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code c42 is sent to the stub, and the page later gets an openid of o- followed by
        // that code, o-c42.
        resp.code = "c42";
        activity.onResp(resp);
        waitFor(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).startsWith("onAuth("));
        String js = shadowOf(page.webView).getLastEvaluatedJavascript();
        // The JSON argument is cut out of the call by dropping the onAuth( prefix and the final
        // parenthesis.
        JSONObject result = new JSONObject(js.substring("onAuth(".length(), js.length() - 1));
        assertEquals("1", result.getString("status"));
        assertEquals("o-c42", result.getJSONObject("result").getString("openid"));
    }

    @Test
    public void aCancelledWeChatAuthTellsThePageWithoutAToken() throws Exception {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", AppConfig.serverUrl + "/bind")).setup().get();
        WebJsBridge bridge = (WebJsBridge) shadowOf(page.webView).getJavascriptInterface(WebJsBridge.NAME);
        bridge.wxAuth("onAuth");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        // A user cancel reaches the page as status 0 with no result object.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(resp);
        waitFor(() -> String.valueOf(shadowOf(page.webView).getLastEvaluatedJavascript()).startsWith("onAuth("));
        assertEquals("onAuth({\"status\":\"0\"})", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aConferenceShareIsReportedToTheServer() throws Exception {
        // The bound phone number is what the share report sends as mobile.
        AccountData.getInstance().setBindphonenumber("13800000009");
        ConfRoutes.create("6101", "Share", "13800000009");
        // A reservation pointing at conference 6101 lets the info screen load it by reserveId rv9.
        ConfRoutes.reservations.put("rv9", new JSONObject().put("confId", "6101").put("confPass", "6101")
                .put("confName", "Share").put("startTime", "2026-12-17 09:00"));
        ConfInfoActivity screen = Robolectric.buildActivity(ConfInfoActivity.class,
                new Intent().putExtra("reserveId", "rv9")).setup().get();
        // Waits for the loaded name before inviting, so the share uses the loaded reservation.
        waitFor(() -> "Share".equals(((TextView) screen.findViewById(R.id.tv_conf_name)).getText().toString()));
        screen.onClick(screen.findViewById(R.id.tv_invite));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
        SharePopupWindow share = (SharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the copy option
        share.getButtonGrid().performItemClick(null, 0, 0);
        waitFor(() -> !ReportRoutes.shareReports.isEmpty());
        assertEquals("11", ReportRoutes.shareReports.get(0).get("type"));
        // The report carries type 11 and an inner link built from the reservation type and its id.
        assertEquals("inner://?bizType=videoConfReserve&bizId=rv9", ReportRoutes.shareReports.get(0).get("url"));
        assertEquals("13800000009", ReportRoutes.shareReports.get(0).get("mobile"));
    }
}
