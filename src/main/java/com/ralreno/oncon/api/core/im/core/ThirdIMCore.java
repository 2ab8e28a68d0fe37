/*
 * Chooses one push channel for the device and reports the resulting app id and token to the server
 * through report_terminal_info. The order of checks is Firebase configuration, then Huawei HMS,
 * Xiaomi, OPPO, vivo, and finally no vendor. init registers with the chosen channel, and OPPO and
 * vivo callbacks then call reportToken. reportToken records the pair in static fields and passes
 * it to callReportTerminalInfo, which drops repeats within one second. clear resets this state and
 * reports an empty token, while pushClicked fans clicked payloads out to the shared listener list.
 */
package com.ralreno.oncon.api.core.im.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.HMSAgentLog;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.oppo.push.OppoPushDealer;
import com.ralreno.oncon.api.vivo.push.VivoPushDealer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.MiPushLogSetup;
import unnamed.MiPushHelper;
import unnamed.PushLogger;
import unnamed.AppConfig;

public class ThirdIMCore {

	/**
	 * Shared by every caller; add and remove ignore null, and notifyThirdPushClicked iterates over
	 * a copy.
	 */
	public static ArrayList<ThirdPushListener> mThirdPushListeners = new ArrayList<ThirdPushListener>();

	/**
	 * reportToken sets HW_TOKEN, MI_TOKEN or OPPO_TOKEN by the first vendor check that passes;
	 * clear hands HW_TOKEN to deleteToken.
	 */
	public static String HW_TOKEN = "";
	public static String MI_TOKEN = "";
	public static String VIVO_TOKEN = "";
	public static String OPPO_TOKEN = "";

	/**
	 * 添加消息广播监听
	 * 
	 * @param mThirdPushListener
	 */
	public static void addThirdPushListener(ThirdPushListener mThirdPushListener) {
		if (mThirdPushListeners != null && mThirdPushListener != null)
			mThirdPushListeners.add(mThirdPushListener);
	}

	/**
	 * Returns the static list itself rather than a copy, so changes made by the caller alter who
	 * is notified.
	 */
	public ArrayList<ThirdPushListener> getThirdPushListener() {
		return mThirdPushListeners;
	}

	public static void removeThirdPushListener(ThirdPushListener mThirdPushListener) {
		if (mThirdPushListeners != null && mThirdPushListener != null)
			mThirdPushListeners.remove(mThirdPushListener);
	}

	/**
	 * Time of the last report whose status was "0"; clear sets it to 0 so the next report is never
	 * skipped as a repeat.
	 */
	public static long reportTokenTime = 0;
	/**
	 * Latest pair given to reportToken, which the one-argument overload sends again.
	 */
	public static String Other_Appid = "";
	public static String Other_Token = "";
	/**
	 * Pair from the last successful report, compared in the one-second repeat check.
	 */
	private static String reportedAppid = "";
	private static String reportedToken = "";

	public static synchronized void reportToken(Context context) {
		reportToken(context, Other_Appid, Other_Token);
	}

	public static synchronized void reportToken(Context context, String appid, String token) {
		reportToken(context, appid, token, false);
	}

	/**
	 * The background thread calls a method that is also synchronized on the class, so it waits
	 * until this call has returned.
	 */
	public static synchronized void reportToken(Context context, String appid, String token, boolean isSync) {
		if (enableHMS()) {
			HW_TOKEN = token;
		} else if (enableMiPush()) {
			MI_TOKEN = token;
		} else if (OppoPushDealer.getInstance().isEnabled(context)) {
			OPPO_TOKEN = token;
		}
		Other_Appid = appid;
		Other_Token = token;
		// clear passes true so that the empty-token report completes before clear goes on.
		if (isSync) {
			callReportTerminalInfo(appid, token);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					callReportTerminalInfo(appid, token);
				}
			}).start();
		}
	}

	public static synchronized void callReportTerminalInfo(String appid, String token) {
		try {
			// skip a repeated report of the same token within one second
			if (System.currentTimeMillis() - reportTokenTime < 1000 && TextUtils.equals(reportedAppid, appid) && TextUtils.equals(reportedToken, token)) {
				return;
			}
			// A status of "0" counts as success, and only then are the repeat fields updated, so a
			// failed report is not suppressed. For example, a report of the same pair that
			// succeeded at t=1000 causes a call at t=1500 to be skipped, while one at t=2100 is
			// sent.
			if ("0".equals(new NetInterface().report_terminal_info(IMConfig.getInstance().ONCON_APPID, ConnectionManager.getInstance().getUsername(), appid, token, ConnectionManager.getInstance().getUsername()).getStatus())) {
				reportTokenTime = System.currentTimeMillis();
				reportedAppid = appid;
				reportedToken = token;
			}
		} catch (Throwable e) {
			// Any failure, including network errors, is logged and swallowed, and the repeat
			// fields keep their old values.
			Log.error(AppConfig.TAG, e.getMessage(), e);
		}
	}

	public static void enableReceiveNormalMsg(boolean enable) {
		try {
			// Only the HMS branch changes anything, and its result code is ignored.
			if (enableHMS()) {
				HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
					@Override
					public void onResult(int rst) {

					}
				});
			} else {
				enableMiPush();
			}
		} catch (Throwable e) {
			Log.error(AppConfig.TAG, e.getMessage(), e);
		}
	}

	/**
	 * 华为获取Token
	 * 
	 * @param context
	 */
	public static void getToken(final Context context) {
		try {
			if (enableHMS()) {
				// Asks HMS for a token and ignores the return code; this method neither stores nor
				// reports a token itself.
				HMSAgent.Push.getToken(new GetTokenHandler() {
					@Override
					public void onResult(int rtnCode) {

					}
				});
			} else {
				enableMiPush();
			}
		} catch (Throwable e) {
			Log.error(AppConfig.TAG, e.getMessage(), e);
		}
	}

	/**
	 * True only when the current pid belongs to the process whose name equals the package name,
	 * which is the main process.
	 */
	public static boolean shouldInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 第三方推送初始化
	 * 
	 * @param appContext
	 */
	public static void init(final Context appContext) {
		try {
			// Firebase wins when its flag is on and both the id and the token are non-empty; the
			// token is reported directly, with no registration.
			if (IMConfig.USE_GOOGLE_FIREBASE && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN) && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)) {
				reportToken(appContext, IMConfig.USE_GOOGLE_FIREBASE_ID, IMConfig.USE_GOOGLE_FIREBASE_TOKEN);
			} else if (enableHMS()) {
				//日志相关
				HMSAgentLog.setHMSAgentLogCallback(new HMSAgentLog.IHMSAgentLogCallback() {
					@Override
					public void logW(String tag, String msg) {
						Log.warn(AppConfig.TAG, msg);
					}

					@Override
					public void logV(String tag, String msg) {

					}

					@Override
					public void logI(String tag, String msg) {

					}

					@Override
					public void logD(String tag, String msg) {

					}

					@Override
					public void logE(String tag, String msg) {
						Log.error(AppConfig.TAG, msg);
					}
				});
				// The cast requires appContext to be the Application; otherwise the
				// ClassCastException is caught below and HMS never connects.
				HMSAgent.init((Application) appContext);
				HMSAgent.connect(null, new ConnectHandler() {
					@Override
					public void onConnect(int rst) {
						Log.info(AppConfig.TAG, "HMSAgent.connect:" + rst);
						// The token is requested only after the connect callback, whatever its
						// result code.
						getToken(appContext);
					}
				});
			} else if (enableMiPush()) {
				// Both the Xiaomi id and the key are required, or init returns early. Registration
				// happens only in the main process, yet the logger, which discards all output, is
				// installed in every process.
				if (!TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID) && !TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPKEY)) {
					// 只在主进程注册push服务
					if (shouldInit(appContext)) {
						MiPushHelper.register(appContext, IMConfig.getInstance().XIAOMI_APPID, IMConfig.getInstance().XIAOMI_APPKEY);
					}

					PushLogger newLogger = new PushLogger() {
						public void setTag(String tag) {

						}

						@Override
						public void log(String content, Throwable t) {

						}

						@Override
						public void log(String s) {

						}
					};
					MiPushLogSetup.setLogger(appContext, newLogger);
				} else {
					return;
				}

			} else if (OppoPushDealer.getInstance().isEnabled(appContext)) {
				// The listener is set before register, so the registration result has somewhere to
				// go. On success the OPPO app id and the OPPO token are reported.
				OppoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
					@Override
					public void onRegistered(boolean success, String code, String message) {
						Log.debug("pushdbgOPPO:", "onRegistered");
						if (success) {
							Log.debug("pushdbgOPPo:", VivoPushDealer.getInstance().getToken());
							reportToken(appContext, IMConfig.getInstance().OPPO_APPID, OppoPushDealer.getInstance().getToken());
						}
					}
				});
				OppoPushDealer.getInstance().register(appContext);
			} else if (VivoPushDealer.getInstance().isEnabled(appContext)) {
				// Same pattern as OPPO: on success the vivo app id and token are reported.
				VivoPushDealer.getInstance().setThirdPushCoreListener(new ThirdPushCoreListener() {
					@Override
					public void onRegistered(boolean success, String code, String message) {

						Log.debug("pushdbgVivo:", " code: " + code + "  s: " + message);
						Log.debug("pushdbgVivo:", "success: " + success + " code: " + code + "  s: " + message);

						if (success) {
							reportToken(appContext, IMConfig.getInstance().VIVO_APPID, VivoPushDealer.getInstance().getToken());
							Log.debug("pushdbgVivo:", VivoPushDealer.getInstance().getToken());
						}

					}
				});
				VivoPushDealer.getInstance().register();
			} else {
				// With no vendor channel and an ONCON_APPID configured, an empty app id and token
				// are reported.
				if (!TextUtils.isEmpty(IMConfig.getInstance().ONCON_APPID)) {
					reportToken(appContext, "", "");
				}
			}
		} catch (Throwable e) {
			Log.error(AppConfig.TAG, e.getMessage(), e);
		}
	}

	/**
	 * Firebase reports its id with an empty token on a new thread. HMS and Xiaomi unregister and
	 * then report an empty token synchronously. OPPO only unregisters and sends no report.
	 */
	public static void clear(final Context appContext) {
		reportTokenTime = 0;
		Other_Token = "";
		Other_Appid = "";
		try {
			if (IMConfig.USE_GOOGLE_FIREBASE && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_TOKEN) && !TextUtils.isEmpty(IMConfig.USE_GOOGLE_FIREBASE_ID)) {
				reportToken(appContext, IMConfig.USE_GOOGLE_FIREBASE_ID, "");
			} else if (enableHMS()) {
				HMSAgent.Push.deleteToken(HW_TOKEN, new DeleteTokenHandler() {
					@Override
					public void onResult(int rst) {

					}
				});
				reportToken(appContext, IMConfig.getInstance().HUAWEI_APPID, "", true);
			} else if (enableMiPush()) {
				MiPushHelper.unregister(appContext);
				reportToken(appContext, IMConfig.getInstance().XIAOMI_APPID, "", true);
			} else if (OppoPushDealer.getInstance().isEnabled(appContext)) {
				OppoPushDealer.getInstance().unregister();
			}

		} catch (Throwable e) {
			Log.error(e);
		}
	}

	public static void pushClicked(String msg) {
		// Builds a message from the raw push payload and delivers it to the listeners.
		SIXmppMessage message = OnconIMMessage.createMsgByThridPush(msg);
		notifyThirdPushClicked(message);
	}

	public static void notifyThirdPushClicked(SIXmppMessage message) {
		try {
			// Iterating a copy lets listeners add or remove themselves during the callback.
			// Because the catch sits outside the loop, an exception from one listener skips all
			// the listeners after it.
			ArrayList<ThirdPushListener> listeners = new ArrayList<ThirdPushListener>();
			listeners.addAll(mThirdPushListeners);
			ThirdPushListener listener;
			Iterator<ThirdPushListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				listener = iterator.next();
				if (listener != null) {
					listener.onThirdPushClicked(message);
				}
			}
		} catch (Exception e) {
			Log.error(AppConfig.TAG, e.getMessage(), e);
		}
	}

	public static boolean enableHMS() {
		// The manufacturer is compared case-insensitively, and the Huawei app id must also be
		// configured.
		if (Build.MANUFACTURER.equalsIgnoreCase("huawei") && !TextUtils.isEmpty(IMConfig.getInstance().HUAWEI_APPID))
			return true;
		return false;
	}

	public static boolean enableMiPush() {
		if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && !TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID))
			return true;
		return false;
	}

	/**
	 * Only Huawei and Xiaomi count here; Firebase, OPPO and vivo return false.
	 */
	public static boolean enableThridPush() {
		return enableHMS() || enableMiPush();
	}

	/**
	 * Implemented for the OPPO and vivo dealers, which report whether registration succeeded along
	 * with a code and a message.
	 */
	public interface ThirdPushCoreListener {
		void onRegistered(boolean success, String code, String message);
	}
}
