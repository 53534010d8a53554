/*
 * Supplies only describeContents, returning 0 for no file descriptors; subclasses provide
 * writeToParcel and their creator.
 */
package safeparcel;

import android.os.Parcelable;

/** Base of the Parcelables whose fields ParcelWriter writes under a header, each with its id. */
public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
