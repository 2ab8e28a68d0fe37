package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class EventHandler extends Handler {
    public final RealIpManager callManager;

    public EventHandler(final RealIpManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void handleMessage(final Message message) {
        // Every message kind runs under the manager's lock, so it never interleaves with other
        // code holding the same lock.
        synchronized (RealIpManager.getLock(callManager)) {
            // Codes other than 0, 1 and 3 are ignored.
            switch (message.what) {
                case 0:
                    // obj must be a HashMap here. Anything else throws ClassCastException.
                    final HashMap hashMap = (HashMap)message.obj;
                    RealIpManager.dispatchRealIps(callManager, hashMap);
                    break;
                case 1: {
                    RealIpManager.setStateCode(callManager, 0);
                    if (RealIpManager.getRealIpTask(callManager) != null) {
                        RealIpManager.getRealIpTask(callManager).cancel(true);
                    }
                    callManager.advanceState();
                    break;
                }
                case 3: {
                    // A null obj skips setting the real IP, but the state still advances. A
                    // non-null obj must be a String.
                    if (message.obj != null) {
                        final String str = (String)message.obj;
                        if (RealIpManager.getInfo(callManager) != null) {
                            RealIpManager.getInfo(callManager).setRealIp(str);
                        }
                    }
                    callManager.advanceState();
                    break;
                }
            }
        }
    }
}
