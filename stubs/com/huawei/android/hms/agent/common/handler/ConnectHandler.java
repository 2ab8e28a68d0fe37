package com.huawei.android.hms.agent.common.handler;

/** Stand-in for an HMS agent callback (not served by a Maven registry). */
public interface ConnectHandler {
    void onConnect(int rst);
}
