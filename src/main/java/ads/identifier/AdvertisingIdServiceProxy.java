/*
 * Client-side binder proxy that turns each interface call into one transaction. It builds a
 * request parcel stamped with the interface token, sends it under a numeric transaction code,
 * reads the typed answer from the reply, and recycles the reply. The request parcel is recycled
 * inside transact, so only the reply is released here.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends RemoteInterfaceProxy
        implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public String getId() throws RemoteException {
        Parcel requestParcel = newRequestParcel();
        Parcel resultParcel = transact(1, requestParcel);
        String result = resultParcel.readString();
        resultParcel.recycle();
        return result;
    }

    @Override
    public boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel requestParcel = newRequestParcel();
        Parcel replyParcel = transact(6, requestParcel);
        boolean result = ParcelUtil.readBoolean(replyParcel);
        replyParcel.recycle();
        return result;
    }

    @Override
    public boolean setLimitAdTracking(boolean limitAdTracking) throws RemoteException {
        Parcel requestParcel = newRequestParcel();
        // The boolean argument is written after the interface token that newRequestParcel already
        // placed.
        ParcelUtil.writeBoolean(requestParcel, limitAdTracking);
        Parcel replyParcel = transact(2, requestParcel);
        boolean result = ParcelUtil.readBoolean(replyParcel);
        replyParcel.recycle();
        return result;
    }
}
