/*
 * Base class for the app's Robolectric tests. A @Before resets static state by reflection, and an
 * @After stops playback. Static helpers drive the main looper and read recorded services,
 * activities, notifications and toasts. They also reach the player held by SleepTimerController.
 * Subclasses start activities or deliver service commands through these helpers and then assert on
 * what was recorded.
 */
package info.syviren.lullabies;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;


import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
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
        // Private fields are set by name through reflection, so renaming any of them breaks this
        // setup at run time, not at compile time.
        ReflectionHelpers.setStaticField(SettingsCache.class, "prefs", null);
        ReflectionHelpers.setStaticField(SettingsCache.class, "loaded", false);
        ReflectionHelpers.setStaticField(SettingsCache.class, "favoriteSoundIndex", -2);
        // The player test's expected volume of 0.8 comes from this 80.
        ReflectionHelpers.setStaticField(SettingsCache.class, "currentVolume", 80);
        ReflectionHelpers.setStaticField(SettingsCache.class, "mutedVolume", false);
        ReflectionHelpers.setStaticField(PlayerService.class, "playing", false);
        ReflectionHelpers.setStaticField(SleepTimerController.class, "currentSound", -1);
        MyApplication.adsShown = false;
        MainActivity.interstitialAd = null;
        PlayerService.soundIndex = 0;
    }

    @After
    public void stopPlayer() {
        // Ends the session and the count-down so no timer or playback carries into the next test.
        SleepTimerController.stopSession();
        PlayerActivity.cancelCountDownTimer();
    }

    /**
     * The tests treat the muted setting as premium; premiumPurchase checks isMuted after buying.
     */
    protected static void premium() {
        SettingsCache.setMuted(app(), true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // setup runs create through resume; idling the main looper then runs the tasks those
        // callbacks posted.
        idle();
        return controller.get();
    }

    protected static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    /** The service's posted notification, or null. */
    protected static Notification notification() {
        // Null when nothing has been posted under id 1111.
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1111);
    }

    protected static View view(Notification notification, boolean big) {
        // Inflates the notification's RemoteViews into a new parent so find can search its views.
        return (big ? notification.bigContentView : notification.contentView).apply(app(), new FrameLayout(app()));
    }

    protected static void notificationsEnabled(boolean enabled) {
        shadowOf(app().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(enabled);
    }

    protected static String toastText() {
        // The toast uses a custom view, so its text is read from the tvMensaje TextView inside it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMensaje)).getText().toString();
    }

    protected static String text(int resId) {
        return app().getString(resId);
    }

    /** Delivers "actionPlay" for the lullaby at index to the service, as the app sends it. */
    protected static ServiceController<PlayerService> play(int index) {
        // The intent carries only the action, so the index must be in the static field before the
        // command arrives.
        PlayerService.soundIndex = index;
        return Robolectric.buildService(PlayerService.class, new Intent("actionPlay")).create().startCommand(0, 1);
    }

    /** ExoPlayer's playback thread runs in real time, its clock is Robolectric's. */
    protected static void waitUntilPlaying() throws InterruptedException {
        // Each round advances Robolectric's clock by 10 ms and sleeps 5 ms of real time, for at
        // most 1000 rounds, about 5 s. It returns quietly on time-out, so callers must assert
        // afterwards.
        for (int i = 0; i < 1000 && !player().isPlaying(); i++) {
            idleFor(10);
            Thread.sleep(5);
        }
    }

    protected static ExoPlayer player() {
        // Reads the ExoPlayer from SleepTimerController's private static field.
        return ReflectionHelpers.getStaticField(SleepTimerController.class, "mediaPlayer");
    }

    /** The first view of the given type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking a view before its children, so the first match in layout order
        // wins. A non-matching leaf gives null.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
