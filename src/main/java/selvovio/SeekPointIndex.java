/*
 * Subtitle holding at most one cue, active from time 0 onward. It always reports a single event,
 * at time 0. getNextEventTimeIndex points to that event only for negative times, and getCues
 * returns the stored cue for any non-negative time. EMPTY returns an empty cue list instead.
 */
package selvovio;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.List;

final class SeekPointIndex implements Subtitle {

    public static final SeekPointIndex EMPTY = new SeekPointIndex();

    private final List<Cue> seekPoints;

    private SeekPointIndex() {
        this.seekPoints = Collections.emptyList();
    }

    public SeekPointIndex(Cue startPoint) {
        this.seekPoints = Collections.singletonList(startPoint);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // For example, -5 gives 0 because the event at time 0 is still ahead, while 0 or any later
        // time gives -1 because no events remain.
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        // Index 0 is the only valid index, matching getEventTimeCount.
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return timeUs >= 0 ? seekPoints : Collections.emptyList();
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
