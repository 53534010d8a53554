/*
 * Keeps its state in a private preferences file: a never-ask flag and a countdown of opens. Each
 * show stores the decremented countdown before deciding, so opens count even when no dialog
 * appears. The three buttons either end asking through stopAsking or reset the countdown, and each
 * then reports to the config's listener.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import info.syviren.lullabies.R;

/**
 * Counts each show() as an open and asks for one to five stars when the count runs out. A rating
 * or "never ask" ends the asking for good; "remind later" starts a new count.
 */
public class RatingDialog {
    private final Activity activity;
    private final RatingConfig config;
    private final SharedPreferences prefs;

    public RatingDialog(Activity activity, RatingConfig config) {
        this.activity = activity;
        this.config = config;
        prefs = activity.getSharedPreferences("rating.xml", Context.MODE_PRIVATE);
    }

    public void show() {
        if (prefs.getBoolean("neverAsk", false)) return;

        // Before the first save the count starts at opensBeforeFirstAsk. With 3, the first two
        // shows leave 2 and 1 and return, and the third reaches 0 and asks.
        int opensLeft = prefs.getInt("opensLeft", config.opensBeforeFirstAsk) - 1;
        prefs.edit().putInt("opensLeft", opensLeft).apply();
        // A dialog dismissed without pressing a button leaves the count at or below zero, so the
        // next show asks again.
        if (opensLeft > 0) return;

        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.nc_utils_rate_dialog_title)
                .setView(frame)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Step size 1 keeps the rating whole, so rounding only turns the float into an
                    // int. Zero stars gives 0, below any positive threshold.
                    int rate = Math.round(ratingBar.getRating());
                    stopAsking();
                    if (rate >= config.highRatingThreshold) {
                        config.listener.onHighRating(rate);
                    } else {
                        config.listener.onLowRating(rate);
                    }
                })
                .setNeutralButton(R.string.remindLater, (dialog, which) -> {
                    // Stores the full interval; each show subtracts one first, so the dialog
                    // returns on the opensBetweenAsks-th show after this.
                    prefs.edit().putInt("opensLeft", config.opensBetweenAsks).apply();
                    config.listener.onRemindLater();
                })
                .setNegativeButton(R.string.neverAsk, (dialog, which) -> {
                    stopAsking();
                    config.listener.onNeverAsk();
                })
                .show();
    }

    private void stopAsking() {
        prefs.edit().putBoolean("neverAsk", true).apply();
    }
}
