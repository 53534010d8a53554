/*
 * Keeps a few user settings in static fields backed by the private preferences.xml file. Getters
 * call load first, which does its work once per process: on first run it writes the field
 * defaults, otherwise it reads stored values over them. Setters update the field and write through
 * at once with commit(), opening the preferences themselves if load has not yet run.
 */
package lullaby;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsCache {
    private static SharedPreferences prefs = null;

    private static boolean gyroscopeActivated = true;
    private static int defaultSoundIndex = 0;
    private static int favoriteSoundIndex = -2;
    private static int currentVolume = 80;
    private static boolean mutedVolume = false;

    /**
     * Set only by load; setters leave it alone, so a later load still reads the file, and since
     * setters write first it reads back what they stored.
     */
    private static boolean loaded = false;

    public static int getCurrentVolume(Context context) {
        load(context);
        return currentVolume;
    }

    public static int getFavoriteSoundIndex(Context context) {
        load(context);
        return favoriteSoundIndex;
    }

    public static boolean isMuted(Context context) {
        load(context);
        return mutedVolume;
    }

    public static void load(Context context) {
        if (loaded) return;

        if (prefs == null) prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);

        // A missing gyroscopeActivated key marks a first run; then every field, including any a
        // setter already changed in memory, is written synchronously.
        if (!prefs.contains("gyroscopeActivated")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("gyroscopeActivated", gyroscopeActivated);
            editor.putInt("defaultSoundIndex", defaultSoundIndex);
            editor.putInt("favoriteSoundIndex", favoriteSoundIndex);
            editor.putInt("currentVolume", currentVolume);
            editor.putBoolean("muted_volume", mutedVolume);
            editor.commit();
        } else {
            // Stored values win; the current field is only the fallback for a missing key.
            gyroscopeActivated = prefs.getBoolean("gyroscopeActivated", gyroscopeActivated);
            defaultSoundIndex = prefs.getInt("defaultSoundIndex", defaultSoundIndex);
            favoriteSoundIndex = prefs.getInt("favoriteSoundIndex", favoriteSoundIndex);
            currentVolume = prefs.getInt("currentVolume", currentVolume);
            mutedVolume = prefs.getBoolean("muted_volume", mutedVolume);
        }
        loaded = true;
    }

    public static void setCurrentVolume(Context context, int volume) {
        currentVolume = volume;
        if (prefs == null) prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, unlike the apply() in
        // NotificationsDialog.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("currentVolume", currentVolume);
        editor.commit();
    }

    public static void setFavoriteSoundIndex(Context context, int index) {
        favoriteSoundIndex = index;
        if (prefs == null) prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("favoriteSoundIndex", favoriteSoundIndex);
        editor.commit();
    }

    public static void setMuted(Context context, boolean muted) {
        mutedVolume = muted;
        if (prefs == null) prefs = context.getSharedPreferences("preferences.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("muted_volume", mutedVolume);
        editor.commit();
    }
}
