/*
 * Defines a Binder interface with two calls, adding and removing a fence, plus the client side
 * that sends them across processes. asInterface returns the binder's local interface directly when
 * it is a RemoteConfService. Otherwise calls go through Proxy, which writes the interface token
 * and the arguments into a Parcel and sends them as one-way transactions.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteConfService extends IInterface {

	public static abstract class Stub extends Binder implements RemoteConfService {
		public static class Proxy implements RemoteConfService {
			public IBinder remote;

			public Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void addFence(double lat, double lng, float radius, long duration, String info, String extraInfo1, String extraInfo2) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					// Arguments follow the token in a fixed order, so the receiving side must read
					// them in the same order and with the same types.
					data.writeInterfaceToken("com.xiaomi.metoknlp.geofencing.IGeoFencing");
					data.writeDouble(lat);
					data.writeDouble(lng);
					data.writeFloat(radius);
					data.writeLong(duration);
					data.writeString(info);
					data.writeString(extraInfo1);
					data.writeString(extraInfo2);
					// one-way call, no reply parcel
					this.remote.transact(6, data, null, 1);
				} finally {
					// The parcel is recycled in finally so it goes back to the pool even when
					// transact throws RemoteException.
					data.recycle();
				}

			}

			@Override
			public void removeFence(String info, String extraInfo) throws RemoteException {
				Parcel data = Parcel.obtain();

				try {
					data.writeInterfaceToken("com.xiaomi.metoknlp.geofencing.IGeoFencing");
					data.writeString(info);
					data.writeString(extraInfo);
					this.remote.transact(8, data, null, 1);
				} finally {
					data.recycle();
				}

			}
		}

		public static RemoteConfService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			} else {
				IInterface local = binder.queryLocalInterface("com.xiaomi.metoknlp.geofencing.IGeoFencing");
				return local != null && local instanceof RemoteConfService ? (RemoteConfService) local : new RemoteConfService.Stub.Proxy(binder);
			}
		}
	}
	
	 public abstract void addFence(double lat, double lng, float radius, long duration, String info, String extraInfo1, String extraInfo2) throws RemoteException;

	 public abstract void removeFence(String info, String extraInfo) throws RemoteException;
}
