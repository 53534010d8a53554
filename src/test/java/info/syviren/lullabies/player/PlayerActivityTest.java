/*
 * Drives the player screen through its controls and checks what it shows and which service intents
 * it sends. Each test picks a lullaby by setting PlayerService.soundIndex before starting the
 * activity with an empty intent. Index 6 shows as locked, and premium gates are checked through
 * toasts, the two-minute limit and swipes. Player settings are read from preferences.xml. The
 * rating dialog's counters are read from rating.xml.
 */
package info.syviren.lullabies.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import info.syviren.lullabies.AppTest;
import info.syviren.lullabies.MainActivity;
import info.syviren.lullabies.R;
import lullaby.NotificationsDialog;
import lullaby.SettingsCache;
import mobi.upod.timedurationpicker.TimeDurationPicker;

public class PlayerActivityTest extends AppTest {
    /**
     * The activity takes its lullaby from the static PlayerService.soundIndex, not from the
     * intent, so the index must be set before start.
     */
    private static PlayerActivity open(int index) {
        PlayerService.soundIndex = index;
        return start(PlayerActivity.class, new Intent());
    }

    /**
     * Gives the resource id that the ImageView's drawable was created from, as Robolectric records
     * it, so images are compared by R.drawable id.
     */
    private static int drawable(PlayerActivity player, int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String timer(PlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tvTimer)).getText().toString();
    }

    /**
     * Sends one horizontal drag at y 100 as down, a move to the midpoint, then up, 20 ms apart.
     * swipe(player, 400, 100) goes 400, 250, 100, which the tests use to reach the next lullaby;
     * the reverse goes back.
     */
    private static void swipe(PlayerActivity player, float fromX, float toX) {
        View view = player.findViewById(R.id.panorama_image_view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        idleFor(1000);
    }

    @Test
    public void screenShowsTheLullabyAndItsState() {
        // Index 0 shows big_lullaby_05, so image names do not follow the index. With fresh
        // settings the timer is infinite, the volume is 80, nothing is locked or favourite, and
        // the banner is hidden.
        PlayerActivity player = open(0);
        assertEquals(R.drawable.big_lullaby_05, drawable(player, R.id.panorama_image_view));
        assertEquals(text(R.string.infinity), timer(player));
        assertEquals(View.GONE, player.findViewById(R.id.ivLocked).getVisibility());
        assertEquals(80, ((SeekBar) player.findViewById(R.id.sbVolume)).getProgress());
        assertEquals("play", player.findViewById(R.id.ivPlay).getTag());
        assertEquals(R.drawable.button_play, drawable(player, R.id.ivPlay));
        assertEquals(R.drawable.favorite_not_marked, drawable(player, R.id.ivFavorite));
        assertEquals(View.GONE, player.findViewById(R.id.native_banner).getVisibility());

        // Stored before the second open so the new activity reads favourite 6 and volume 30 when
        // it is created; the playing service makes it start with the stop button.
        SettingsCache.setFavoriteSoundIndex(app(), 6);
        SettingsCache.setCurrentVolume(app(), 30);
        play(6);
        player = open(6);
        idleFor(200);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivLocked).getVisibility());
        assertEquals("stop", player.findViewById(R.id.ivPlay).getTag());
        assertEquals(R.drawable.favorite_marked, drawable(player, R.id.ivFavorite));
        assertEquals(30, ((SeekBar) player.findViewById(R.id.sbVolume)).getProgress());
    }

    @Test
    public void playButtonTogglesTheService() {
        PlayerActivity player = open(0);
        View button = player.findViewById(R.id.ivPlay);
        button.performClick();
        assertEquals("actionPlay", nextService().getAction());
        assertEquals("stop", button.getTag());
        assertFalse(button.isEnabled());
        idleFor(700);
        assertTrue(button.isEnabled());
        button.performClick();
        // Stopping from the screen sends actionStopActivity, not the actionStop sent by the
        // notification button, and resets the timer to infinite.
        assertEquals("actionStopActivity", nextService().getAction());
        assertEquals("play", button.getTag());
        assertEquals(text(R.string.infinity), timer(player));
    }

    @Test
    public void notificationsDialogAsksForThePermissionOrOpensSettings() {
        // With notifications off, pressing play opens the notifications dialog first. Cancel
        // closes it without a permission request and leaves it set to show next time.
        notificationsEnabled(false);
        PlayerActivity player = open(0);
        player.findViewById(R.id.ivPlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btCancelar).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(player).getLastRequestedPermission());
        assertTrue(NotificationsDialog.shouldShowDialog(player));

        player.findViewById(R.id.ivPlay).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbDontShowAgain)).setChecked(true);
        dialog.findViewById(R.id.btAceptar).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(NotificationsDialog.shouldShowDialog(player));

        NotificationsDialog.setShowDialog(true, player);
        // Once the system reports that a rationale is due, accepting opens the app's notification
        // settings instead of asking again; onRestart afterwards must find it playing.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        // Takes any earlier activity intent off the queue so the next call returns the one this
        // click starts.
        nextActivity();
        player.findViewById(R.id.ivPlay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextActivity().getAction());
        player.onRestart();
        assertEquals("playing after returning from settings", "stop", player.findViewById(R.id.ivPlay).getTag());
    }

    @Test
    public void volumeBarSetsThePlayerAndStoresOnRelease() {
        play(0);
        SeekBar bar = open(0).findViewById(R.id.sbVolume);
        // Progress maps to volume as progress / 100, so 30 gives 0.3. While dragging only the
        // player changes; the stored value stays 80 until onStopTrackingTouch writes 30.
        bar.setProgress(30);
        assertEquals(0.3f, player().getVolume(), 0.001f);
        assertEquals(80, app().getSharedPreferences("preferences.xml", 0).getInt("currentVolume", -1));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30, app().getSharedPreferences("preferences.xml", 0).getInt("currentVolume", -1));
    }

    @Test
    public void favouriteIsMarkedStoredAndCleared() {
        PlayerActivity player = open(2);
        View favourite = player.findViewById(R.id.ivFavorite);
        // Marking stores index 2 at once, though a toast then says favourites are premium-only.
        // Unmarking writes -2, the same value a first run stores when no favourite is set.
        favourite.performClick();
        assertEquals(R.drawable.favorite_marked, drawable(player, R.id.ivFavorite));
        assertEquals(2, app().getSharedPreferences("preferences.xml", 0).getInt("favoriteSoundIndex", -1));
        idle();
        assertEquals(text(R.string.setFavoriteOnlyPremium), toastText());
        favourite.performClick();
        assertEquals(R.drawable.favorite_not_marked, drawable(player, R.id.ivFavorite));
        assertEquals(-2, app().getSharedPreferences("preferences.xml", 0).getInt("favoriteSoundIndex", -1));
    }

    @Test
    public void sleepTimerCountsDownAndTerminates() {
        play(0);
        // Takes the play intent off the service queue so the next read gets the one sent after the
        // timer is set.
        nextService();
        PlayerActivity player = open(0);
        player.findViewById(R.id.tvTimer).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 120,000 ms is two minutes, shown as 00:02:00 on screen and as 00:02 (hours and minutes)
        // in the notification.
        find(dialog.getWindow().getDecorView(), TimeDurationPicker.class).setDuration(120_000);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("actionPlay", nextService().getAction());
        assertEquals("00:02:00", timer(player));
        assertEquals("00:02", ((TextView) view(notification(), false).findViewById(R.id.tvChrono)).getText().toString());
        // One second later the screen reads 00:01:59. After the full two minutes the service gets
        // actionTerminate and the timer returns to infinite.
        idleFor(1000);
        assertEquals("00:01:59", timer(player));
        idleFor(120_000);
        assertEquals("actionTerminate", nextService().getAction());
        assertEquals(text(R.string.infinity), timer(player));

        // A completion report after the timer has ended sends no further service intent.
        player.onComplete(0);
        assertNull(nextService());

        player = open(6);
        player.findViewById(R.id.tvTimer).performClick();
        idle();
        assertEquals(text(R.string.premiumVersion), toastText());
    }

    @Test
    public void lockedLullabyStopsAfterTwoMinutes() {
        // A locked lullaby plays with a two-minute countdown: 00:01:00 after 60 s, and by 121 s
        // the service is told to terminate.
        PlayerActivity player = open(6);
        play(6);
        assertEquals("00:02:00", timer(player));
        idleFor(60_000);
        assertEquals("00:01:00", timer(player));
        idleFor(61_000);
        assertEquals("actionTerminate", nextService().getAction());
    }

    @Test
    public void swipesSwitchLullabiesForPremiumOnly() throws Exception {
        PlayerActivity player = open(9);
        // Without premium, a swipe leaves the index at 9 and shows the premium toast.
        swipe(player, 400, 100);
        assertEquals(9, PlayerService.soundIndex);
        assertEquals(text(R.string.premiumVersion), toastText());

        premium();
        play(9);
        // With premium, the next lullaby after index 9 is 0, so the list wraps. The image, the
        // player's media item (raw lullaby_05) and the playing state all follow, and the reverse
        // swipe wraps back to 9.
        swipe(player, 400, 100);
        assertEquals(0, PlayerService.soundIndex);
        assertEquals(R.drawable.big_lullaby_05, drawable(player, R.id.panorama_image_view));
        assertEquals("rawresource:///" + R.raw.lullaby_05, player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("stop", player.findViewById(R.id.ivPlay).getTag());
        swipe(player, 100, 400);
        assertEquals(9, PlayerService.soundIndex);
        assertEquals(R.drawable.big_lullaby_10, drawable(player, R.id.panorama_image_view));
    }

    @Test
    public void homeReturnsToTheList() {
        PlayerActivity player = open(0);
        ArrayList<View> found = new ArrayList<>();
        // The home control is found by its text. The intent's flags are compared whole, so they
        // must be exactly FLAG_ACTIVITY_CLEAR_TOP.
        player.getWindow().getDecorView().findViewsWithText(found, text(R.string.home), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent home = nextActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("fromPlayer", home.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    /** Picks the stars in the rating dialog shown last and clicks one of its buttons. */
    private static void rate(int stars, int button) {
        // The rating dialog is an androidx AlertDialog, unlike the timer dialog read through
        // ShadowAlertDialog, so it is fetched with ShadowDialog and cast.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void ratingDialogAfterTenOpens() {
        // Nine opens show no rating dialog and the tenth does; five stars and the positive button
        // open the app's Play Store page.
        for (int i = 0; i < 9; i++) open(0);
        assertNull(ShadowDialog.getLatestDialog());
        open(0);
        rate(5, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=info.syviren.lullabies", nextActivity().getDataString());
        open(0);
        open(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingDialogLowRatingRemindLaterAndNeverAsk() {
        app().getSharedPreferences("rating.xml", 0).edit().putInt("opensLeft", 1).commit();
        open(0);
        rate(2, DialogInterface.BUTTON_POSITIVE);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Lullabies: ★★", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        app().getSharedPreferences("rating.xml", 0).edit().clear().putInt("opensLeft", 1).commit();
        open(0);
        rate(0, DialogInterface.BUTTON_NEUTRAL);
        // Remind later (neutral) sets opensLeft to 5. Four more opens leave the same dialog latest
        // and the fifth shows a new one, where the negative button sets neverAsk.
        assertEquals(5, app().getSharedPreferences("rating.xml", 0).getInt("opensLeft", -1));
        for (int i = 0; i < 4; i++) open(0);
        Dialog later = ShadowDialog.getLatestDialog();
        open(0);
        assertTrue(ShadowDialog.getLatestDialog() != later);
        rate(0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app().getSharedPreferences("rating.xml", 0).getBoolean("neverAsk", false));
    }
}
