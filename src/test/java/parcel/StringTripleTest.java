/*
 * Checks that a StringTriple, null field included, survives a Parcel round trip.
 */
package parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTripleTest {
    @Test
    public void comesBackFromAParcelAsWritten() {
        Parcel parcel = Parcel.obtain();
        new StringTriple("a", null, "c").writeToParcel(parcel, 0);
        // An int written after the triple must still read as 42, so creating from the parcel
        // consumes exactly what writeToParcel wrote.
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        StringTriple read = StringTriple.CREATOR.createFromParcel(parcel);
        assertEquals("a", read.first);
        assertNull(read.second);
        assertEquals("c", read.third);
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }
}
