/*
 * Checks a SeekPointIndex built from one cue: a single event at time 0, with the cue active at 5
 * but not at -1. It also checks that the EMPTY index has no cues.
 */
package selvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.text.Cue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SeekPointIndexTest {
    @Test
    public void holdsOneStartPointAtTimeZero() {
        Cue start = new Cue.Builder().setText("start").build();
        SeekPointIndex index = new SeekPointIndex(start);
        assertEquals(1, index.getEventTimeCount());
        assertEquals(0L, index.getEventTime(0));
        // Index 1 is out of range and throws. The next event after -1 is index 0; after 0 there is
        // none, given as -1.
        assertThrows(IllegalArgumentException.class, () -> index.getEventTime(1));
        assertEquals(0, index.getNextEventTimeIndex(-1));
        assertEquals(-1, index.getNextEventTimeIndex(0));
        assertEquals(Collections.singletonList(start), index.getCues(5));
        assertTrue(index.getCues(-1).isEmpty());
        assertTrue(SeekPointIndex.EMPTY.getCues(5).isEmpty());
    }
}
