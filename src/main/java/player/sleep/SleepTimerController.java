package player.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import i2.b0_2;
import i2.h_2;

import info.syviren.lullabies.player.PlayerActivity;
import info.syviren.lullabies.player.PlayerService;

import lullaby.LullabyCatalog;
import lullaby.SettingsCache;
import m3.g_2;

/**
 * Holds one player and one countdown in static fields shared process-wide. setContext must run
 * before startSession.
 */
public class SleepTimerController {

	private static Context appContext;

	private static b0_2 mediaPlayer;

	private static CountDownTimer sleepTimer;

	private static int mode = -1;

	static Context getContext() {
		return appContext;
	}

	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	private static m3.c_2 asSource(final g_2 extractorProvider) {
		return extractorProvider;
	}

	public static void startSession(int stationMode) {
		// Requesting the current mode while a player exists keeps the running session untouched.
		if (SleepTimerController.mode == stationMode &&
				mediaPlayer != null) {
			return;
		}
		mode = stationMode;
		// Releases the previous player and countdown before a new player is built.
		stopSession();

		mediaPlayer = h_2.a(appContext, new k3.b_2());

		// This is an array so the anonymous timer can change it. Starting at 60 makes the first
		// tick refresh the chrono.
		final int[] count = {60};
		final g_2 extractorProvider = new g_2(appContext);
		try {
			extractorProvider.a(new m3.d_2(g_2.c(mode)));
			z2.d_2 trackSelectorConfig = new z2.d_2.b_2(() -> asSource(extractorProvider))
					.a(extractorProvider.b());
			j2.b_2 renderConfig =new j2.b_2.b_3()
					.b(2)
					.c(1)
					.a();
			mediaPlayer.r(renderConfig);
			mediaPlayer.d(2);
			mediaPlayer.c(trackSelectorConfig);
			int actualVolume = SettingsCache.getCurrentVolume(appContext);
			setVolume(actualVolume);
			mediaPlayer.b(true);
		} catch (g_2.a_2 e) {
			e.printStackTrace();
		}

		PlayerService.updateChrono(0l);
		PlayerService.updateSoundName(appContext);

		// Start a two-minute limit timer
		if (!SettingsCache.isMuted(appContext)) {
			if (!LullabyCatalog.lullabies[PlayerService.soundIndex].isPlayable()) {
				PlayerActivity.cancelCountDownTimer();
				// 120000 ms is two minutes, counted down in 1000 ms ticks.
				int limit = 120000;
				PlayerActivity.setTimerText(PlayerService.formatTimeHms(limit));
				if (sleepTimer != null) {
					sleepTimer.cancel();
				}
				sleepTimer = new CountDownTimer(limit, 1000) {
					public void onFinish() {
						Intent intent = new Intent(getContext(), PlayerService.class);
						intent.setAction("actionTerminate");
						getContext().startService(intent);
						PlayerActivity.resetTimer();
						PlayerService.updateChrono(0l);
					}

					public void onTick(long millisUntilFinished) {
						PlayerActivity.setTimerText(PlayerService.formatTimeHms(millisUntilFinished));
						// Update track chrono
						if (count[0] == 60) {
							count[0] = 0;
							PlayerService.updateChrono(millisUntilFinished + 1000);
						}
						count[0]++;
					}
				}.start();
			}
		}
	}

	public static void setVolume(int currentVolume) {
		// Divides by 100, so 50 becomes 0.5f. This has no effect before a player exists.
		float volume = (float) currentVolume / 100f;
		if (mediaPlayer !=null) {
			mediaPlayer.t(volume);
		}
	}

	public static void stopSession() {
		// sleepTimer is not nulled, so a later stop cancels it again and calls resetTimer again.
		if (sleepTimer != null) {
			sleepTimer.cancel();
			PlayerActivity.resetTimer();
		}
		if (mediaPlayer != null) {
			mediaPlayer.b(false);
			mediaPlayer.stop();
			// Nulling lets the guard in startSession see that no session is running.
			mediaPlayer = null;
		}
	}
}
