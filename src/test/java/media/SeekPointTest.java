/*
 * Checks SeekPoint reading and its Parcel round trip, and the position reader's wrap and unset
 * cases.
 */
package media;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mediautil.ByteReader;

@RunWith(RobolectricTestRunner.class)
public class SeekPointTest {
    /**
     * Values are cast to byte so test data can be written as unsigned hex such as 0xFF.
     */
    private static ByteReader bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return new ByteReader(data);
    }

    @Test
    public void readsAPositionAndCarriesItThroughAParcel() {
        // The five bytes read as 0x100000010, so bit 32 is set. The byte offset is that value
        // passed through the given function: 0x100000010 / 2 = 0x80000008.
        SeekPoint point = SeekPoint.read(bytes(0x81, 0, 0, 0, 0x10), 0, position -> position / 2);
        assertEquals(0x100000010L, point.timeUs);
        assertEquals(0x80000008L, point.byteOffset);

        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SeekPoint read = SeekPoint.CREATOR.createFromParcel(parcel);
        assertEquals(point.timeUs, read.timeUs);
        assertEquals(point.byteOffset, read.byteOffset);
        parcel.recycle();
    }

    @Test
    public void positionWrapsAt33BitsAndIsUnsetWithoutItsFlag() {
        assertEquals(0L, SeekPoint.readPosition(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0xFF), 1));
        ByteReader reader = bytes(0x7F, 0x42);
        // With 0x7F first, the result is Long.MIN_VALUE + 1 and only that byte is used, since 0x42
        // is still next.
        assertEquals(-9223372036854775807L, SeekPoint.readPosition(reader, 5));
        assertEquals(0x42, reader.readUnsignedByte());
    }
}
