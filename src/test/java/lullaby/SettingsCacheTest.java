/*
 * Checks that SettingsCache writes its defaults on the first read and then serves values from
 * memory.
 */
package lullaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import info.syviren.lullabies.AppTest;

public class SettingsCacheTest extends AppTest {
    @Test
    public void firstRunWritesDefaultsAndALaterRunReadsTheStore() {
        assertEquals(80, SettingsCache.getCurrentVolume(app()));
        SharedPreferences prefs = app().getSharedPreferences("preferences.xml", 0);
        assertTrue(prefs.getBoolean("gyroscopeActivated", false));
        assertEquals(-2, prefs.getInt("favoriteSoundIndex", 0));
        assertFalse(prefs.getBoolean("muted_volume", true));

        // Editing the store directly leaves the cached volume at 80. Only resetting the static
        // loaded flag makes the next read load 40 and muted true.
        prefs.edit().putInt("currentVolume", 40).putBoolean("muted_volume", true).commit();
        assertEquals(80, SettingsCache.getCurrentVolume(app()));
        ReflectionHelpers.setStaticField(SettingsCache.class, "loaded", false);
        assertEquals(40, SettingsCache.getCurrentVolume(app()));
        assertTrue(SettingsCache.isMuted(app()));
    }
}
