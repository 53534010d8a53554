/*
 * Checks both results of asInterface on the advertising ID stub. An object in the same process
 * comes back as itself. A bare Binder with no attached interface is wrapped in a proxy whose calls
 * go through onTransact.
 */
package ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** A remote service: answers codes 1 (id), 6 (limited?) and 2 (set limit, echoing it). */
    private static class RemoteService extends Binder {
        boolean limited = true;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the request begins with this descriptor, so the proxy calls succeeding
            // shows the proxy writes it first.
            data.enforceInterface(DESCRIPTOR);
            // The proxy reads an exception header before any result, so this must be written
            // before the value.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("ad-id-1");
            } else if (code == 6) {
                reply.writeInt(limited ? 1 : 0);
            } else {
                // Any code other than 1 and 6 is treated as the set call: it reads the new flag
                // and echoes it back.
                limited = data.readInt() != 0;
                reply.writeInt(limited ? 1 : 0);
            }
            return true;
        }
    }

    @Test
    public void localServiceIsReturnedAndARemoteOneIsProxied() throws Exception {
        AdvertisingIdServiceStub local = new AdvertisingIdServiceStub() {
            public String getId() { return "local"; }
            public boolean isLimitAdTrackingEnabled() { return false; }
            public boolean setLimitAdTracking(boolean limit) { return limit; }
        };
        assertSame(local, AdvertisingIdServiceStub.asInterface(local));
        // A null binder gives null rather than a proxy.
        assertNull(AdvertisingIdServiceStub.asInterface(null));

        RemoteService remote = new RemoteService();
        AdvertisingIdService proxy = AdvertisingIdServiceStub.asInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals("ad-id-1", proxy.getId());
        assertTrue(proxy.isLimitAdTrackingEnabled());
        // false travels as 0, clears the remote flag and comes back as false. The next check
        // proves the write reached the service.
        assertFalse(proxy.setLimitAdTracking(false));
        assertFalse(remote.limited);
    }
}
