/*
 * Shows a duration picker dialog that opens at zero and passes the picked duration on to the host
 * it is attached to. The host must implement DurationListener, or the cast on attach throws
 * ClassCastException.
 */
package info.syviren.lullabies.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import mobi.upod.timedurationpicker.TimeDurationPicker;
import mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment;

public class DurationPickerFragment extends TimeDurationPickerDialogFragment {
    public interface DurationListener {
        void onComplete(long duration);
    }

    private DurationListener listener;

    public DurationPickerFragment() {}

    @Override
    public void onDurationSet(TimeDurationPicker durationPicker, long duration) {
        listener.onComplete(duration);
    }

    @Override protected long getInitialDuration() {
        return 0;
    }

    @Override protected int setTimeUnits() {
        return 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the listener is taken here; the Context overload below sets it on every
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener = (DurationListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            listener = (DurationListener) context;

    }
}
