package com.ralreno.core.util.js;

/** The web pages' native API: results come back as text. */
public class JSApi {
    public interface ResultListener {
        void deal(String result);
    }
}
