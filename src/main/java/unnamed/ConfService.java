package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Holds the remote geofencing service ConfServiceConnection binds, and the handler that is told
 * when it connects.
 */
public class ConfService extends Service {
    public RemoteConfService remoteService;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static void setRemoteService(ConfService service, RemoteConfService remote) {
        service.remoteService = remote;
    }

    public static Handler getHandler(ConfService service) {
        return service.handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
