package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies. Subclasses build requests with newRequestParcel and send them through
 * transact, which takes ownership of the request.
 */
public class RemoteInterfaceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterfaceProxy(IBinder remote, String descriptor) {
        binder = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Creates a Parcel with the correct token for the interface. Can be used as the request
     * parcel for transact.
     */
    protected final Parcel newRequestParcel() {
        Parcel pooledParcel = Parcel.obtain();
        pooledParcel.writeInterfaceToken(descriptor);
        return pooledParcel;
    }

    /**
     * Transacts a Parcel and throws on errors or exceptions. The request parcel must be
     * a parcel from newRequestParcel and is recycled here.
     * @param requestParcel the parcel to use.
     * @return the result parcel from the transact request.
     */
    protected final Parcel transact(int transactionId, Parcel requestParcel)
            throws RemoteException {
        // The caller owns the reply on success and must recycle it. On a runtime failure it is
        // recycled here before rethrowing.
        Parcel replyParcel = Parcel.obtain();
        try {
            binder.transact(transactionId, requestParcel, replyParcel, 0);
            // Rethrows any exception the remote side wrote into the reply, so callers read results
            // only after a clean call.
            replyParcel.readException();
        } catch (RuntimeException e) {
            replyParcel.recycle();
            throw e;
        } finally {
            // This runs on every path, so the request parcel must not be reused after transact.
            requestParcel.recycle();
        }
        return replyParcel;
    }
}
