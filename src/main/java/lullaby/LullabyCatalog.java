/*
 * Holds the fixed lullaby list as one static array, each entry pairing a name string, small and
 * big drawables, a raw audio resource and a boolean flag.
 */
package lullaby;

import info.syviren.lullabies.R;

public class LullabyCatalog {
    /**
     * Array position, not the number in the resource names, sets each entry's index: index 0 uses
     * lullaby_05 and index 6 uses lullaby_01. The first six entries pass true and the last four
     * false. The array is public and not final.
     */
    public static Lullaby[] lullabies = new Lullaby[]{
        new Lullaby(R.string.soundMusicBox, R.drawable.small_lullaby_05, R.drawable.big_lullaby_05, R.raw.lullaby_05, true),
        new Lullaby(R.string.soundGuitar, R.drawable.small_lullaby_04, R.drawable.big_lullaby_04, R.raw.lullaby_04, true),
        new Lullaby(R.string.soundMusicBox, R.drawable.small_lullaby_02, R.drawable.big_lullaby_02, R.raw.lullaby_02, true),
        new Lullaby(R.string.soundOrchestral, R.drawable.small_lullaby_07, R.drawable.big_lullaby_07, R.raw.lullaby_07, true),
        new Lullaby(R.string.soundMusicBox, R.drawable.small_lullaby_08, R.drawable.big_lullaby_08, R.raw.lullaby_08, true),
        new Lullaby(R.string.soundMusicBox, R.drawable.small_lullaby_03, R.drawable.big_lullaby_03, R.raw.lullaby_03, true),
        new Lullaby(R.string.soundGuitar, R.drawable.small_lullaby_01, R.drawable.big_lullaby_01, R.raw.lullaby_01, false),
        new Lullaby(R.string.soundMusicBox, R.drawable.small_lullaby_06, R.drawable.big_lullaby_06, R.raw.lullaby_06, false),
        new Lullaby(R.string.soundGuitar, R.drawable.small_lullaby_09, R.drawable.big_lullaby_09, R.raw.lullaby_09, false),
        new Lullaby(R.string.soundPiano, R.drawable.small_lullaby_10, R.drawable.big_lullaby_10, R.raw.lullaby_10, false)
    };
}
