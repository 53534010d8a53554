/*
 * Each button press calls exactly one method; the two rating methods receive the rounded star
 * count.
 */
package rating;

/** What RatingDialog reports of the user's answer. */
public interface RatingListener {
    void onLowRating(int rate);

    void onHighRating(int rate);

    void onRemindLater();

    void onNeverAsk();
}
