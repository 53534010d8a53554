package info.syviren.lullabies.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import c8.g_2;

import mobi.upod.timedurationpicker.TimeDurationPicker;

/**
 * Dialog that reports a picked duration to its host through DurationListener.
 */
public class DurationPickerFragment extends g_2 {
    public interface DurationListener {
        void onComplete(long duration);
    }

    private DurationListener listener;

    public DurationPickerFragment() {}

    @Override
    public void a(TimeDurationPicker durationPicker, long duration) {
        listener.onComplete(duration);
    }

    @Override protected long b() {
        return 0;
    }

    @Override protected int c() {
        return 1;
    }

    /**
     * Below Android M, only this Activity overload is called on attach. From M on, the Context
     * overload sets the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
