/*
 * Plain settings handed to RatingDialog. The fields are package-private, so only the rating
 * package reads them, and nothing checks their ranges.
 */
package rating;

/**
 * A rating at or above highRatingThreshold is high. The dialog comes on the opensBeforeFirstAsk-th
 * open, then, after "remind later", every opensBetweenAsks opens.
 */
public class RatingConfig {
    final int highRatingThreshold;
    final int opensBeforeFirstAsk;
    final int opensBetweenAsks;
    /**
     * Called from the dialog's button handlers, so it must not be null by the time the dialog
     * shows.
     */
    final RatingListener listener;

    public RatingConfig(int highRatingThreshold, int opensBeforeFirstAsk, int opensBetweenAsks, RatingListener listener) {
        this.highRatingThreshold = highRatingThreshold;
        this.opensBeforeFirstAsk = opensBeforeFirstAsk;
        this.opensBetweenAsks = opensBetweenAsks;
        this.listener = listener;
    }
}
