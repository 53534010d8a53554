/*
 * Player screen for the lullaby chosen by the static PlayerService.soundIndex, with a panorama
 * image, a play/stop button, a volume bar, a favorite toggle and a sleep-timer display. Play and
 * stop, timer expiry and swipes drive PlayerService by starting it with an action string. Volume
 * changes and new sound sessions go to SleepTimerController. Views and the countdown live in
 * static fields, so the public static helpers can update the screen from outside; each of them
 * checks for null first. When SettingsCache.isMuted is true, swipes change tracks, the timer is
 * unlocked for every lullaby, and ads are skipped.
 */
package info.syviren.lullabies.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import appopen.AppOpenAdManager;

import com.nvanbenschoten.motion.ParallaxImageView;

import info.syviren.lullabies.MainActivity;
import info.syviren.lullabies.R;

import nativead.NativeAdLoader;

import rating.RatingConfig;
import rating.RatingDialog;
import rating.RatingHelper;
import rating.RatingListener;

import player.sleep.SleepTimerController;
import player.sleep.SwipeTouchListener;

import lullaby.Lullaby;
import lullaby.LullabyCatalog;
import lullaby.NotificationsDialog;
import lullaby.SettingsCache;
import lullaby.ToastHelper;

public class PlayerActivity extends AppCompatActivity implements DurationPickerFragment.DurationListener {
  /**
   * Static so the static helpers can reach it. It is reassigned in each onCreate and never
   * cleared.
   */
  private static TextView timerView;
  /**
   * Display width plus 10 pixels, set in setupAnimations and used as the slide distance.
   */
  private static int screenWidth;
  /**
   * Created by onComplete. Each new countdown cancels the previous one, so at most one runs; stop,
   * swipes and resetTimer also cancel it.
   */
  private static CountDownTimer countDownTimer;
  /**
   * Its tag, "play" or "stop", is the playback state read by togglePlayback and the permission
   * paths. The image is always changed together with the tag.
   */
  private static ImageView playButton;
  private static ImageView favoriteButton;
  private static ImageView lockedIcon;
  /**
   * True between onResume and onPause. The countdown keeps running while this is false but stops
   * redrawing the text.
   */
  private static boolean isResumed = false;
  /**
   * Last seek bar progress, saved to SettingsCache only when the user releases the bar.
   */
  private int volume;
  private SeekBar volumeSeekBar;
  private ParallaxImageView panoramaView;
  private TranslateAnimation slideInFromRightAnimation;
  private TranslateAnimation slideOutRightAnimation;
  private TranslateAnimation slideInFromLeftAnimation;
  private TranslateAnimation slideOutLeftAnimation;
  /**
   * Set when notification settings are opened from the permission flow. onRestart consumes it to
   * start playback once the user comes back.
   */
  private boolean pendingPlayAfterSettings = false;


  /**
   * A free lullaby, or any lullaby while isMuted is true, hides the lock and shows the infinity
   * text. Otherwise the lock is shown 200 ms later and the timer text is left unchanged.
   */
  private void updateLockedState() {

    if (SettingsCache.isMuted(this) || LullabyCatalog.lullabies[PlayerService.soundIndex].isFree()) {
      lockedIcon.setVisibility(View.GONE);
      timerView.setText(R.string.infinity);
    } else {
      lockedIcon.postDelayed(PlayerActivity::showLockedView, 200L);
    }
  }

  /**
   * A high rating opens the store, and a low rating offers to email feedback. Remind-later and
   * never-ask do nothing.
   */
  private void showFeedbackDialog() {
    RatingListener listener = new RatingListener() {
      @Override
      public void onLowRating(int rate) {
        final String stars = buildStars(rate);

        // The same listener serves both buttons, so only the positive one sends mail; the negative
        // one just closes the dialog.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              Intent msg = new Intent(Intent.ACTION_SEND);
              msg.setType("text/plain");
              msg.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
              // For example, rate 2 gives the app name followed by ": ★★".
              msg.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(R.string.app_name) + ": " + stars);
              startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));
            }
          }
        };

        new AlertDialog.Builder(PlayerActivity.this)
            .setTitle(R.string.nc_utils_rate_dialog_title)
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(R.string.sendMail)
            .setPositiveButton(R.string.nc_utils_feedback_confirm, onClickListener)
            .setNegativeButton(R.string.nc_utils_rate_dialog_no, onClickListener)
            .show();
      }

      @Override
      public void onHighRating(final int rate) {
        RatingHelper.openStore(PlayerActivity.this);
      }

      @Override
      public void onRemindLater() {
        // No-op
      }

      @Override
      public void onNeverAsk() {
        // No-op
      }
    };

    RatingConfig config = new RatingConfig(5, 10, 5, listener);

    new RatingDialog(this, config).show();
  }

  public static void cancelCountDownTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  public static void setTimerText(String text) {
    if (timerView != null) {
      timerView.setText(text);
    }
  }

  public static void showPlayButton() {
    if (playButton != null) {
      playButton.setTag("play");
      playButton.setImageResource(R.drawable.button_play);
    }
  }

  public static void showStopButton() {
    if (playButton != null) {
      playButton.setTag("stop");
      playButton.setImageResource(R.drawable.button_stop);
    }
  }

  /**
   * Cancels the countdown immediately, but restores the infinity text only 50 ms later through a
   * post.
   */
  public static void resetTimer() {
    if (timerView != null) {
      timerView.postDelayed(PlayerActivity::showInfinityText, 50);
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
  }

  /**
   * One star per rating point with a minimum of one: rate 3 gives ★★★, and rate 0 or less still
   * gives ★.
   */
  private String buildStars(int rate) {
    String stars = "★";
    for (int i = 1; i < rate; i++) {
      stars += "★";
    }
    return stars;
  }

  /**
   * Has no null check, because it is reached only through a post on timerView itself.
   */
  private static void showInfinityText() {
    timerView.setText(R.string.infinity);
  }

  /**
   * Runs 700 ms after onClickPlay disabled the button, so rapid repeat taps are ignored until
   * then.
   */
  private static void enablePlayButton() {
    playButton.setEnabled(true);
  }

  /**
   * Callback from NotificationsDialog; it does nothing when isGranted is false.
   */
  private void onNotificationPermissionResult(boolean isGranted) {
    if (isGranted) {
      // Goes to system settings when a rationale would be shown, or below Android 13, where
      // POST_NOTIFICATIONS has no runtime prompt. Playback then follows in onRestart. Otherwise it
      // asks for the permission with request code 1, and the answer arrives in
      // onRequestPermissionsResult.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
          shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) ||
          Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        openNotificationSettings();
        pendingPlayAfterSettings = true;
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
      }
    }
  }

  /**
   * Has no null check, because it is reached only through a post on lockedIcon.
   */
  private static void showLockedView() {
    lockedIcon.setVisibility(View.VISIBLE);
  }

  /**
   * A "stop" tag means playing: it switches to play, cancels the countdown, resets the timer text
   * and the service chronometer, and sends actionStopActivity. Any other tag sends actionPlay. The
   * button is updated before the service receives the intent.
   */
  private void togglePlayback() {
    // Start PlayerService
    Intent startIntent = new Intent(PlayerActivity.this, PlayerService.class);
    if (playButton.getTag().equals("stop")) {
      // Stop playing
      playButton.setTag("play");
      playButton.setImageResource(R.drawable.button_play);
      startIntent.setAction("actionStopActivity");

      if (countDownTimer != null) {
        countDownTimer.cancel();
      }
      timerView.setText(R.string.infinity);
      // Sets the service chronometer to 0, the same chronometer the running countdown resyncs
      // every 60 ticks.
      PlayerService.updateChrono(0);
    } else {
      // Start playing
      playButton.setTag("stop");
      playButton.setImageResource(R.drawable.button_stop);
      startIntent.setAction("actionPlay");
    }
    startService(startIntent);
  }

  /**
   * Binds the views into the static fields and restores button, favorite and volume state from
   * PlayerService and SettingsCache. Unless isMuted is true, it also shows the interstitial and
   * loads a native ad.
   */
  @Override
  @SuppressLint("ClickableViewAccessibility")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);

    setupAnimations();

    volumeSeekBar = findViewById(R.id.sbVolume);
    timerView = findViewById(R.id.tvTimer);
    lockedIcon = findViewById(R.id.ivLocked);

    panoramaView = findViewById(R.id.panorama_image_view);
    // Swipes wrap around the catalog. Left goes to the next index and right to the previous; with
    // 5 lullabies, left from 4 gives 0 and right from 0 gives 4. The slide-out animation's end
    // listener then starts the new sound.
    panoramaView.setOnTouchListener(new SwipeTouchListener(this) {
      public void onSwipeLeft() {
        if (SettingsCache.isMuted(PlayerActivity.this)) {
          PlayerService.soundIndex = (PlayerService.soundIndex == LullabyCatalog.lullabies.length - 1) ? 0 : PlayerService.soundIndex + 1;
          panoramaView.startAnimation(slideOutLeftAnimation);
        } else {
          // Without isMuted the index is untouched, and only a premium toast appears.
          ToastHelper.showIconToast(R.string.premiumVersion, R.drawable.swipe, PlayerActivity.this);
        }
      }

      public void onSwipeRight() {
        if (SettingsCache.isMuted(PlayerActivity.this)) {
          PlayerService.soundIndex = (PlayerService.soundIndex == 0) ? LullabyCatalog.lullabies.length - 1 : PlayerService.soundIndex - 1;
          panoramaView.startAnimation(slideOutRightAnimation);
        } else {
          ToastHelper.showIconToast(R.string.premiumVersion, R.drawable.swipe, PlayerActivity.this);
        }
      }
    });
    playButton = findViewById(R.id.ivPlay);
    favoriteButton = findViewById(R.id.ivFavorite);
    // Must come after the lockedIcon and timerView lookups, because it uses both.
    updateLockedState();

    timerView.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
    timerView.setTextColor(ContextCompat.getColor(this, R.color.black));

    Lullaby sound = LullabyCatalog.lullabies[PlayerService.soundIndex];
    panoramaView.setImageResource(sound.getImageRes());

    // Only an exact index match marks the star; otherwise the image stays as the layout sets it.
    if (SettingsCache.getFavoriteSoundIndex(this) == PlayerService.soundIndex) {
      favoriteButton.setImageResource(R.drawable.favorite_marked);
    }

    // Every move sends the value straight to SleepTimerController, while only the release persists
    // it. The saved volume is therefore the final position.
    volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { // while moving the progress bar
        volume = progress;
        SleepTimerController.setVolume(volume);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        SleepTimerController.setVolume(volume);
        SettingsCache.setCurrentVolume(PlayerActivity.this.getApplicationContext(), volume);
      }
    });

    // When the saved value differs from the current progress, this fires onProgressChanged, which
    // pushes the volume to SleepTimerController.
    volumeSeekBar.setProgress(SettingsCache.getCurrentVolume(this));

    // Button state is taken from the service, because playButton was just replaced by this
    // instance's view.
    if (PlayerService.isPlaying()) {
      playButton.setTag("stop");
      playButton.setImageResource(R.drawable.button_stop);
    } else {
      playButton.setTag("play");
      playButton.setImageResource(R.drawable.button_play);
    }

    if (!SettingsCache.isMuted(this)) {
      // The interstitial is held by MainActivity. Any exception while showing it is swallowed, so
      // the player screen still opens.
      if (MainActivity.interstitialAd != null) {
        try {
          MainActivity.interstitialAd.show(this);
        } catch (Exception e) {
        }
      }
    }

    // Runs on every onCreate, including recreation of the activity.
    showFeedbackDialog();

    if (!SettingsCache.isMuted(this)) {
      NativeAdLoader nativeLoader =
          new NativeAdLoader(getString(R.string.nativeAdmobId),
              findViewById(R.id.native_banner),
              "PlayerActivity",
              true);
      nativeLoader.load(this);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Parallax sensor updates run only between onResume and onPause.
    panoramaView.unregisterSensorManager();
    isResumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Cleared on every permission result, whatever the request code.
    AppOpenAdManager.skipAdOnResume = false;

    // Make sure it's our original POST_NOTIFICATIONS request.
    if (requestCode == 1) {
      // Starts playback only if the permission was granted and the button still shows play.
      // Toggling while the tag is "stop" would stop playback instead.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
          && playButton.getTag().equals("play")) {
        togglePlayback();
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Si se le dió a habilitar notificaciones en los ajustes, ejecuta
    if (pendingPlayAfterSettings) {
      // Se marca como que no tenga que volver a ejecutarse
      pendingPlayAfterSettings = false;

      // Same guard as the permission path: toggling on a "stop" tag would turn playback off.
      if (playButton.getTag().equals("play")) {
        togglePlayback();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    panoramaView.registerSensorManager();
    isResumed = true;
  }

  /**
   * Builds four 250 ms horizontal slides that stay at their end position because fillAfter is set.
   * Each slide-out's end listener swaps in the new lullaby's sound and image, then starts the
   * slide-in from the opposite side. Out to the right is followed by in from the left, and out to
   * the left by in from the right.
   */
  private void setupAnimations() {
    Display display = getWindowManager().getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);
    // A 1080-pixel-wide display gives 1090, so each slide travels 10 pixels past the edge.
    screenWidth = point.x + 10;

    slideOutRightAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
    slideOutRightAnimation.setDuration(250);
    slideOutRightAnimation.setFillAfter(true);
    slideOutRightAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

        // The button shows stop as soon as the swipe starts, because the end listener starts the
        // new sound.
        showStopButton();

        PlayerService.setPlayingState(PlayerActivity.this);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Rechecked because the swipe has already changed soundIndex.
        if (PlayerService.soundIndex == SettingsCache.getFavoriteSoundIndex(PlayerActivity.this)) {
          favoriteButton.setImageResource(R.drawable.favorite_marked);
        } else {
          favoriteButton.setImageResource(R.drawable.favorite_not_marked);
        }

        // Starts the newly selected sound and drops any running countdown. updateLockedState then
        // resets the text, because swipes only change tracks when isMuted is true.
        SleepTimerController.startSession(LullabyCatalog.lullabies[PlayerService.soundIndex].getSoundResource());
        if (countDownTimer != null) {
          // Cancelar el temporizador existente
          countDownTimer.cancel();
        }

        // The image is swapped while fillAfter still holds the view off screen, then it slides
        // back in.
        panoramaView.setImageResource(LullabyCatalog.lullabies[PlayerService.soundIndex].getImageRes());
        panoramaView.startAnimation(slideInFromLeftAnimation);
        updateLockedState();
      }
    });

    // Starts one screenWidth to the left and ends at the normal position.
    slideInFromLeftAnimation = new TranslateAnimation(-screenWidth, 0, 0, 0);
    slideInFromLeftAnimation.setDuration(250);
    slideInFromLeftAnimation.setFillAfter(true);

    slideOutLeftAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
    slideOutLeftAnimation.setDuration(250);
    slideOutLeftAnimation.setFillAfter(true);
    slideOutLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

        showStopButton();

        PlayerService.setPlayingState(getApplicationContext());
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        PlayerService.setPlayingState(getApplicationContext());

        if (PlayerService.soundIndex == SettingsCache.getFavoriteSoundIndex(PlayerActivity.this)) {
          favoriteButton.setImageResource(R.drawable.favorite_marked);
        } else {
          favoriteButton.setImageResource(R.drawable.favorite_not_marked);
        }

        // Same steps as the right slide's end listener, finishing with a slide-in from the right.
        SleepTimerController.startSession(LullabyCatalog.lullabies[PlayerService.soundIndex].getSoundResource());
        if (countDownTimer != null) {
          // Cancelar el temporizador existente
          countDownTimer.cancel();
        }

        panoramaView.setImageResource(LullabyCatalog.lullabies[PlayerService.soundIndex].getImageRes());
        panoramaView.startAnimation(slideInFromRightAnimation);
        updateLockedState();
      }
    });

    // Starts one screenWidth to the right and ends at the normal position.
    slideInFromRightAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
    slideInFromRightAnimation.setDuration(250);
    slideInFromRightAnimation.setFillAfter(true);
  }

  /**
   * On Android 8 and later it opens the app's notification settings for channel "6666"; below
   * that, it opens the app details page.
   */
  private void openNotificationSettings() {
    AppOpenAdManager.skipAdOnResume = false;
    Intent intent = new Intent();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
      intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
      intent.putExtra(Settings.EXTRA_CHANNEL_ID, "6666");
    } else {
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setData(Uri.parse("package:" + getPackageName()));
    }
    startActivity(intent);
  }

  /**
   * Only one favorite index is stored, so marking a lullaby replaces the previous favorite.
   * Unmarking stores -2, and the toast text depends on isMuted.
   */
  public void onClickFavorite(View v) {
    ImageView image = (ImageView) v;

    if (SettingsCache.getFavoriteSoundIndex(this) != PlayerService.soundIndex) {
      image.setImageResource(R.drawable.favorite_marked);
      SettingsCache.setFavoriteSoundIndex(this, PlayerService.soundIndex);
      ToastHelper.showToast(SettingsCache.isMuted(this) ? R.string.setFavorite : R.string.setFavoriteOnlyPremium, this);
    } else {
      image.setImageResource(R.drawable.favorite_not_marked);
      SettingsCache.setFavoriteSoundIndex(this, -2);
    }
  }

  /**
   * Duration comes from the picker in milliseconds, and 0 does nothing. It starts playback, shows
   * the full duration, and replaces any countdown with one that ticks every second. At the end it
   * sends actionTerminate and restores the infinity text.
   */
  @Override
  public void onComplete(final long duration) {
    if (duration == 0) return;

    // Starts at 60, so the first tick already syncs the chronometer, and after that every 60th
    // tick does. It is an array so the anonymous timer can change it.
    final int[] counter = {60};

    Intent serviceIntent = new Intent(PlayerActivity.this, PlayerService.class);
    // Playback starts together with the timer; the button's tag and image are not changed here.
    serviceIntent.setAction("actionPlay");
    startService(serviceIntent);

    if (timerView != null) {
      timerView.setText(PlayerService.formatTimeHms(duration));
    }

    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownTimer = new CountDownTimer(duration, 1000) {
      public void onTick(long millisUntilFinished) {
        // isResumed is static, so the check applies to whichever instance was resumed most
        // recently.
        if (isResumed) {
          timerView.setText(PlayerService.formatTimeHms(millisUntilFinished));
        }
        // Sync the service's chronometer every 60 ticks
        final int MAX_COUNTER = 60;
        if (counter[0] == MAX_COUNTER) {
          counter[0] = 0;
          // Sends the remaining time plus one second, so 1,799,000 ms left gives 1,800,000.
          PlayerService.updateChrono(millisUntilFinished + 1000l);
        }
        counter[0]++;
      }

      public void onFinish() {
        Intent intent = new Intent(PlayerActivity.this, PlayerService.class);
        intent.setAction("actionTerminate");
        startService(intent);

        // timerView is static, so this writes to the view of the newest activity instance.
        timerView.setText(R.string.infinity);
      }
    }.start();
  }

  public void onClickTimer(View v) {
    // Uses the same unlock rule as updateLockedState.
    if (SettingsCache.isMuted(this) || LullabyCatalog.lullabies[PlayerService.soundIndex].isFree()) {
      DurationPickerFragment picker = new DurationPickerFragment();
      picker.show(getFragmentManager(), "dialog");
    } else {
      ToastHelper.showToast(R.string.premiumVersion, this);
    }
  }

  /**
   * Disables the button for 700 ms, offers the notification dialog, and then toggles playback at
   * once, whatever the dialog's outcome. A later grant restarts playback through
   * onRequestPermissionsResult or onRestart, but only while the tag shows play.
   */
  public void onClickPlay(View v) {
    playButton.setEnabled(false);
    playButton.postInvalidate();
    playButton.postDelayed(PlayerActivity::enablePlayButton, 700);

    NotificationsDialog.showIfNeeded(this, this::onNotificationPermissionResult);

    togglePlayback();
  }

  public void onClickLocked(View v) {
    ToastHelper.showToast(R.string.premiumVersion, this);
  }

  public void onClickHome(View v) {
    Intent intent = new Intent(this, MainActivity.class);

    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the task,
    // this player included.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setAction("fromPlayer");

    startActivity(intent);
  }
}
