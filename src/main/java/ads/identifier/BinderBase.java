/*
 * The constructor binds this object to the descriptor, so each subclass instance is found locally.
 * asBinder returns the same object for sending across processes.
 */
package ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A Binder that is its own IInterface: queryLocalInterface hands a same-process caller this object
 * under the advertising ID service's descriptor.
 */
public class BinderBase extends Binder implements IInterface {
    protected BinderBase() {
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
