/*
 * Rebuilds a StringTriple from the id, length and value records that ParcelWriter writes; fields
 * absent from the parcel stay null.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads what StringTriple.writeToParcel writes: fields 1 to 3 by id, up to the header's end. */
public class StringTripleCreator implements Parcelable.Creator<StringTriple> {
    @Override
    public StringTriple createFromParcel(Parcel parcel) {
        String[] fields = new String[3];
        // The header int is the byte length of the fields after it, so adding the position after
        // reading it gives their end.
        int end = parcel.readInt() + parcel.dataPosition();
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            int length = parcel.readInt();
            int next = parcel.dataPosition() + length;
            if (id >= 1 && id <= 3) {
                fields[id - 1] = parcel.readString();
            }
            // Jumping by the stored length, not by what readString consumed, keeps the reader
            // aligned past unknown ids.
            parcel.setDataPosition(next);
        }
        // Leaves the parcel just past this object, even if a field's length ran beyond the
        // header's end.
        parcel.setDataPosition(end);
        return new StringTriple(fields[0], fields[1], fields[2]);
    }

    @Override
    public StringTriple[] newArray(int size) {
        return new StringTriple[size];
    }
}
