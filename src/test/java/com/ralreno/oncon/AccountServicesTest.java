package com.ralreno.oncon;

import static com.ralreno.oncon.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.app.user.QrcodeLoginConfirmActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.rhtx.wxapi.WXEntryActivity;
import com.ralreno.stub.server.AccountRoutes;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.PushRoutes;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

/** QR-code login confirmation, push token registration and the WeChat auth callback. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    @Before
    public void server() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        AppConfig.wxApiUrl = AppConfig.serverUrl;
        AccountData.getInstance().setUsername("13800000009");
        AccountData.getInstance().setIMUsername("13800000009");
    }

    private Activity answerQrLogin(String qrcodeId, int button) throws Exception {
        Intent intent = new Intent().putExtra("qrcodeID", qrcodeId);
        Activity activity = Robolectric.buildActivity(QrcodeLoginConfirmActivity.class, intent).setup().get();
        activity.findViewById(button).performClick();
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void qrCodeLoginIsConfirmedOrCancelled() throws Exception {
        String confirmed = (String) ServerApi.post("/api/user/qrlogin/new").getData();
        answerQrLogin(confirmed, R.id.confirm);
        assertEquals("confirmed:13800000009", AccountRoutes.qrLogins.get(confirmed));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        String cancelled = (String) ServerApi.post("/api/user/qrlogin/new").getData();
        answerQrLogin(cancelled, R.id.cancel);
        assertEquals("cancelled", AccountRoutes.qrLogins.get(cancelled));

        answerQrLogin(confirmed, R.id.confirm);
        assertEquals("QR code expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushTokenIsReportedByTheDevicesChannelAndCleared() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        IMConfig.getInstance().XIAOMI_APPID = "mi-app";
        IMConfig.getInstance().XIAOMI_APPKEY = "mi-key";
        try {
            assertTrue(ThirdIMCore.enableMiPush());
            PushInitializer.init();
            waitFor(() -> PushRoutes.terminals.containsKey("13800000009"));
            assertTrue(PushRoutes.terminals.get("13800000009").startsWith("mi-app|mi-"));
            PushRegistrar.unregister();
            assertFalse(PushRoutes.terminals.containsKey("13800000009"));
        } finally {
            IMConfig.getInstance().XIAOMI_APPID = "";
        }
        ShadowBuild.setManufacturer("oppo");
        assertFalse(ThirdIMCore.enableMiPush());

        List<SIXmppMessage> clicked = new ArrayList<>();
        ThirdIMCore.addThirdPushListener(clicked::add);
        ThirdIMCore.pushClicked("{\"id\":\"m1\",\"from\":\"13800000002\",\"text\":\"hi\"}");
        assertEquals("13800000002", clicked.get(0).from);
        assertEquals("hi", clicked.get(0).textContent);
    }

    @Test
    public void contactQrCodeOpensAddFriend() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("138 0000 0003,Ann", AppConfig.qrKey));
        Intent add = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("13800000003", add.getStringExtra("qrcode_mobile"));
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("8001,Desk", AppConfig.qrKey));
        add = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("Desk", add.getStringExtra("qrcode_name"));
        AppLifecycleHelper.handleQrCode(QrCodec.encrypt("8001,Desk,x", AppConfig.qrKey));
        assertEquals(null, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatAuthCodeIsExchangedForAToken() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        WXEntryActivity.setJsHandlerListener(results::add);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c42";
        activity.onResp(resp);
        waitFor(() -> !results.isEmpty());
        assertEquals("1", results.get(0).getString("status"));
        assertEquals("o-c42", results.get(0).getJSONObject("result").getString("openid"));
    }
}
