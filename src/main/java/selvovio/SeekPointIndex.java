package selvovio;

import b3.b_2;
import b3.e_2;

import java.util.Collections;
import java.util.List;

import n3.a_2;

final class SeekPointIndex implements e_2 {

    public static final SeekPointIndex EMPTY = new SeekPointIndex();

    private final List<b_2> seekPoints;

    private SeekPointIndex() {
        this.seekPoints = Collections.emptyList();
    }

    public SeekPointIndex(b_2 startPoint) {
        this.seekPoints = Collections.singletonList(startPoint);
    }

    @Override
    public int f(long timeUs) {
        return timeUs < 0 ? 0 : -1;
    }

    @Override
    public long i(int index) {
        a_2.a(index == 0);
        return 0L;
    }

    @Override
    public List<b_2> j(long timeUs) {
        return timeUs >= 0 ? seekPoints : Collections.emptyList();
    }

    @Override
    public int l() {
        return 1;
    }
}
