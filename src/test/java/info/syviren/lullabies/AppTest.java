package info.syviren.lullabies;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import info.syviren.lullabies.appopenads.MyApplication;
import info.syviren.lullabies.player.PlayerActivity;
import info.syviren.lullabies.player.PlayerService;
import lullaby.SettingsCache;
import player.sleep.SleepTimerController;

/** Robolectric keeps static fields between tests: each test starts from a first run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void firstRun() {
        ReflectionHelpers.setStaticField(SettingsCache.class, "prefs", null);
        ReflectionHelpers.setStaticField(SettingsCache.class, "loaded", false);
        ReflectionHelpers.setStaticField(SettingsCache.class, "favoriteSoundIndex", -2);
        ReflectionHelpers.setStaticField(SettingsCache.class, "currentVolume", 80);
        ReflectionHelpers.setStaticField(SettingsCache.class, "mutedVolume", false);
        ReflectionHelpers.setStaticField(PlayerService.class, "playing", false);
        ReflectionHelpers.setStaticField(SleepTimerController.class, "mode", -1);
        MyApplication.adsShown = false;
        MainActivity.interstitialAd = null;
        PlayerService.soundIndex = 0;
    }

    @After
    public void stopPlayer() {
        SleepTimerController.stopSession();
        PlayerActivity.cancelCountDownTimer();
    }

    protected static void premium() {
        SettingsCache.setMuted(RuntimeEnvironment.getApplication(), true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
