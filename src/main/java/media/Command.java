/*
 * Subclasses only write plain data: describeContents reports 0, so no file descriptors are
 * declared.
 */
package media;

import android.os.Parcelable;

/** Base of the commands that travel in a Parcel. */
public abstract class Command implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
