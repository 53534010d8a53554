/*
 * A forward-only cursor over the array; reading past its end throws
 * ArrayIndexOutOfBoundsException.
 */
package mediautil;

/** Reads big-endian unsigned values from a byte array, moving past each value read. */
public class ByteReader {
    private final byte[] data;
    private int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public long readUnsignedInt() {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Shifts in four bytes, high byte first; bytes 00 00 01 02 give 258. A long is used so
            // values above the int range stay positive.
            value = value << 8 | readUnsignedByte();
        }
        return value;
    }
}
