package com.ralreno.core.util.js.handler;

import org.json.JSONObject;

/** Receives the result of a native call made for a web page's script. */
public interface JSHandlerListener {
    void dealed(JSONObject result);
}
