package com.ralreno.oncon.api.core.im.listener;

/** The result of an IM login. */
public interface IMLoginListener {
    void onSuccess();

    void onError(IMLoginoutListener.ERRORCODE errorcode, String log);
}
