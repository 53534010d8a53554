/*
 * An immutable record of Android resource ids rather than the resources themselves, so building
 * one needs no Context. Every field is final and set only by the constructor.
 */
package lullaby;

/**
 * One lullaby of LullabyCatalog: its label, the small image of the list, the big image of the
 * player, its raw sound and whether it plays without premium.
 */
public class Lullaby {
    private final int nameResId;
    private final int imageResId;
    private final int imageRes;
    private final int soundResource;
    private final boolean free;

    /**
     * All arguments but the last are ints, so the order name, small image, big image, sound must
     * be kept by hand; swapping two still compiles.
     */
    public Lullaby(int nameResId, int imageResId, int imageRes, int soundResource, boolean free) {
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.imageRes = imageRes;
        this.soundResource = soundResource;
        this.free = free;
    }

    public int getNameResId() {
        return nameResId;
    }

    /** The small image, shown in the list. */
    public int getImageResId() {
        return imageResId;
    }

    /** The big image, shown in the player. */
    public int getImageRes() {
        return imageRes;
    }

    public int getSoundResource() {
        return soundResource;
    }

    public boolean isFree() {
        return free;
    }
}
