package com.huawei.android.hms.agent.common;

/** Stand-in for the HMS agent's log hook (not served by a Maven registry). */
public class HMSAgentLog {
    public interface IHMSAgentLogCallback {
        void logD(String tag, String msg);

        void logV(String tag, String msg);

        void logI(String tag, String msg);

        void logW(String tag, String msg);

        void logE(String tag, String msg);
    }

    private static IHMSAgentLogCallback callback;

    public static void setHMSAgentLogCallback(IHMSAgentLogCallback logCallback) {
        callback = logCallback;
    }
}
