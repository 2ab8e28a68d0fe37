/*
 * Applies messages to a RealIpManager on the handler's thread, holding the manager's lock for the
 * whole of each message so its updates don't interleave with other holders of that lock. Codes
 * other than 0, 1 and 3 are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class EventHandler extends Handler {
    public final RealIpManager manager;

    public EventHandler(final RealIpManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(final Message message) {
        synchronized (RealIpManager.getLock(manager)) {
            switch (message.what) {
                case 0:
                    final HashMap hashMap = (HashMap)message.obj;
                    RealIpManager.dispatchRealIps(manager, hashMap);
                    break;
                case 1: {
                    // Code 1 clears the state code, cancels any running real-IP task, then moves
                    // the manager to its next state.
                    RealIpManager.setStateCode(manager, 0);
                    if (RealIpManager.getRealIpTask(manager) != null) {
                        RealIpManager.getRealIpTask(manager).cancel(true);
                    }
                    manager.advanceState();
                    break;
                }
                case 3: {
                    // A null payload skips the IP update but still advances the state.
                    if (message.obj != null) {
                        final String str = (String)message.obj;
                        if (RealIpManager.getInfo(manager) != null) {
                            RealIpManager.getInfo(manager).setRealIp(str);
                        }
                    }
                    manager.advanceState();
                    break;
                }
            }
        }
    }
}
