/*
 * Checks the playback notification and the duration formats. While playing, the big and small
 * layouts both show the lullaby and the stop button. The notification's buttons send actionStop,
 * actionPlay and actionTerminate. The test delivers these back to the service to check that the
 * player is released and the notification removed.
 */
package info.syviren.lullabies.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

import info.syviren.lullabies.AppTest;
import info.syviren.lullabies.R;

public class PlayerServiceTest extends AppTest {
    @Test
    public void notificationShowsTheLullabyAndItsButtonsReachTheService() throws Exception {
        ServiceController<PlayerService> service = play(3);
        for (boolean big : new boolean[]{true, false}) {
            View view = view(notification(), big);
            assertEquals(text(R.string.soundOrchestral), ((TextView) view.findViewById(R.id.tvSoundName)).getText().toString());
            assertEquals(text(R.string.infinity), ((TextView) view.findViewById(R.id.tvChrono)).getText().toString());
            assertEquals(R.drawable.button_stop, shadowOf(((ImageView) view.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId());
        }
        view(notification(), false).findViewById(R.id.ivPlay).performClick();
        idle();
        Intent stop = nextService();
        assertEquals("actionStop", stop.getAction());

        // The playback thread is taken before stopping because player() is null afterwards; join
        // waits up to one second for it to end.
        Thread playback = player().getPlaybackLooper().getThread();
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(PlayerService.isPlaying());
        assertNull(player());
        playback.join(1000);
        assertFalse("player released", playback.isAlive());
        View view = view(notification(), true);
        assertEquals(R.drawable.button_play, shadowOf(((ImageView) view.findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId());
        view.findViewById(R.id.ivPlay).performClick();
        idle();
        assertEquals("actionPlay", nextService().getAction());

        view.findViewById(R.id.ivClose).performClick();
        idle();
        Intent terminate = nextService();
        assertEquals("actionTerminate", terminate.getAction());
        // Delivering terminate removes the notification and the service stops itself.
        service.withIntent(terminate).startCommand(0, 3);
        assertNull(notification());
        assertEquals(true, shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void durationsAreFormatted() {
        // formatDuration gives hours and minutes, and ∞ for 0. For example, 5,400,000 ms is 90
        // min, so 01:30, and 360,000,000 ms is 100 h, shown as 100:00 with no two-digit cap.
        // formatTimeHms adds seconds: 3,725,000 ms is 1 h 2 min 5 s.
        assertEquals("∞", PlayerService.formatDuration(0));
        assertEquals("01:30", PlayerService.formatDuration(5_400_000));
        assertEquals("100:00", PlayerService.formatDuration(360_000_000));
        assertEquals("01:02:05", PlayerService.formatTimeHms(3_725_000));
        assertEquals("00:00:00", PlayerService.formatTimeHms(0));
    }
}
