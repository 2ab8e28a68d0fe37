/*
 * Binds the remote conference service. On connect it stores the AIDL proxy on the ConfService and,
 * if the service has a handler, sends message 3 at once and message 2 a minute later. On
 * disconnect it clears the proxy.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ConfServiceConnection implements ServiceConnection {
    public final ConfService self;


    public ConfServiceConnection(ConfService self) {
        this.self = self;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ConfService.setRemoteService(self, RemoteConfService.Stub.asInterface(service));
        if(ConfService.getHandler(self) != null) {
            ConfService.getHandler(self).sendEmptyMessage(3);
            ConfService.getHandler(self).sendEmptyMessageDelayed(2, 60000L);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ConfService.setRemoteService(self, null);
    }
}
