package com.ralreno.oncon.api.core.im.listener;

/** Why an IM login or logout failed. */
public interface IMLoginoutListener {
    enum ERRORCODE {
        NO_ACCOUNT, CONNECT_FAILED
    }
}
