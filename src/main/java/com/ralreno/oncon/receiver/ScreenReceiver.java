package com.ralreno.oncon.receiver;

/** The screen on/off receiver the application registers at start. */
public class ScreenReceiver extends ScreenOrHomeReceiver {
}
