package com.ralreno.oncon.app.conf;
public class VideoConfFGService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
