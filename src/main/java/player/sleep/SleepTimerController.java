/*
 * Runs one looping audio session from a raw resource, held in static state shared with the player
 * screen and service. startSession replaces any previous player unless the same sound is already
 * loaded, applies the cached volume, and calls PlayerService.updateChrono(0). When sound is not
 * muted and the catalog entry at PlayerService.soundIndex is not free, a two-minute countdown
 * updates the timer text every second, pushes the chrono once a minute, and on finish starts
 * PlayerService with the "actionTerminate" action. setContext must run before startSession,
 * because every builder and data source uses appContext.
 */
package player.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import info.syviren.lullabies.player.PlayerActivity;
import info.syviren.lullabies.player.PlayerService;

import lullaby.LullabyCatalog;
import lullaby.SettingsCache;

public class SleepTimerController {

	private static Context appContext;

	private static ExoPlayer mediaPlayer;

	private static CountDownTimer sleepTimer;

	/**
	 * -1 means no sound is loaded. It is reset to -1 when the raw resource cannot be opened, so a
	 * later request for the same id is not skipped by the early return.
	 */
	private static int currentSound = -1;

	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	public static void startSession(int soundResource) {
		// Requesting the current sound while a player exists keeps the running session untouched.
		if (currentSound == soundResource &&
				mediaPlayer != null) {
			return;
		}
		currentSound = soundResource;
		stopSession();

		mediaPlayer = new ExoPlayer.Builder(appContext).setTrackSelector(new DefaultTrackSelector(appContext)).build();

		// This is a one-element array so the anonymous timer can change it. Starting at 60 makes
		// the first tick push the chrono at once, and after that every 60th tick does.
		final int[] count = {60};
		final RawResourceDataSource dataSource = new RawResourceDataSource(appContext);
		try {
			dataSource.open(new DataSpec(RawResourceDataSource.buildRawResourceUri(currentSound)));
			ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(() -> dataSource)
					.createMediaSource(MediaItem.fromUri(dataSource.getUri()));
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
					.setUsage(C.USAGE_MEDIA)
					.build();
			mediaPlayer.setAudioAttributes(audioAttributes, false);
			mediaPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
			mediaPlayer.prepare(mediaSource);
			int actualVolume = SettingsCache.getCurrentVolume(appContext);
			setVolume(actualVolume);
			mediaPlayer.setPlayWhenReady(true);
		} catch (RawResourceDataSource.RawResourceDataSourceException e) {
			e.printStackTrace();
			currentSound = -1;
		}

		PlayerService.updateChrono(0l);
		PlayerService.updateSoundName(appContext);

		// Start a two-minute limit timer
		if (!SettingsCache.isMuted(appContext)) {
			if (!LullabyCatalog.lullabies[PlayerService.soundIndex].isFree()) {
				PlayerActivity.cancelCountDownTimer();
				int limit = 120000;
				PlayerActivity.setTimerText(PlayerService.formatTimeHms(limit));
				if (sleepTimer != null) {
					sleepTimer.cancel();
				}
				sleepTimer = new CountDownTimer(limit, 1000) {
					public void onFinish() {
						Intent intent = new Intent(appContext, PlayerService.class);
						intent.setAction("actionTerminate");
						appContext.startService(intent);
						PlayerActivity.resetTimer();
						PlayerService.updateChrono(0l);
					}

					public void onTick(long millisUntilFinished) {
						PlayerActivity.setTimerText(PlayerService.formatTimeHms(millisUntilFinished));
						// Update track chrono
						if (count[0] == 60) {
							count[0] = 0;
							// One tick's 1000 ms is added back, so a tick with 119000 ms left
							// reports 120000.
							PlayerService.updateChrono(millisUntilFinished + 1000);
						}
						count[0]++;
					}
				}.start();
			}
		}
	}

	public static void setVolume(int currentVolume) {
		// The integer setting is divided by 100 for the player's gain, so 50 becomes 0.5f. It is
		// ignored while no player exists.
		float volume = (float) currentVolume / 100f;
		if (mediaPlayer !=null) {
			mediaPlayer.setVolume(volume);
		}
	}

	public static void stopSession() {
		if (sleepTimer != null) {
			sleepTimer.cancel();
			PlayerActivity.resetTimer();
		}
		if (mediaPlayer != null) {
			mediaPlayer.setPlayWhenReady(false);
			mediaPlayer.stop();
			// Nulling the field makes startSession's same-sound check see no player, so it builds
			// a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
