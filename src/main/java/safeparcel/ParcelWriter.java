/*
 * Calls must run in order: beginHeader, any writeString calls, then finishHeader with the position
 * beginHeader returned. Every length is first written as a placeholder 0 and patched by
 * writeLength once the size is known.
 */
package safeparcel;

import android.os.Parcel;

/**
 * Writes a header (the byte length of what follows, filled in by finishHeader), then fields as id,
 * byte length and value, so that a reader can skip the ids it does not know.
 */
public final class ParcelWriter {
    /** Returns the position where the fields start, to hand to finishHeader. */
    public static int beginHeader(Parcel parcel) {
        // Placeholder for the total length; the returned position points just after it, where
        // writeLength expects.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** A null value is left out unless writeNull is set; a reader then keeps null. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        parcel.writeInt(id);
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        parcel.writeString(value);
        writeLength(parcel, start);
    }

    public static void finishHeader(Parcel parcel, int header) {
        writeLength(parcel, header);
    }

    /** Writes the length from start to the current position into the int just before start. */
    private static void writeLength(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Steps back 4 bytes, the size of the placeholder int, writes the length, then returns to
        // the end so later writes append.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
