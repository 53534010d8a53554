package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BinderBase implements AdvertisingIdService {
    /**
     * Converts a binder to an interface. If the binder is local, the interface is returned,
     * if not, then it is proxied.
     */
    public static AdvertisingIdService asInterface(IBinder binder) {
        // A null binder gives null, so callers must check the result.
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface(
                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        // A same-process implementation is returned directly, skipping parcels. Otherwise a proxy
        // wraps the binder.
        if (iInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService) iInterface;
        }
        return new AdvertisingIdServiceProxy(binder);
    }
}
