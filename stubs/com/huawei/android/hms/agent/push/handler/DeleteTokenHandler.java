package com.huawei.android.hms.agent.push.handler;

/** Stand-in for an HMS agent callback (not served by a Maven registry). */
public interface DeleteTokenHandler {
    void onResult(int rst);
}
