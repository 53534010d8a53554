/*
 * Main screen that lists the lullabies and offers purchase, notification and outside-link buttons.
 * The SettingsCache muted flag drives most of its behavior. While the flag is unset, a
 * BillingManager is started, paid lullabies show a lock, promotion rows are added and the
 * interstitial is shown on every start. A completed or already-owned purchase sets the flag and
 * recreates the activity, so the screen is rebuilt without those parts. While the flag is set and
 * a favorite index is stored, that sound starts playing and the player opens immediately.
 */
package info.syviren.lullabies;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import info.syviren.lullabies.appopenads.MyApplication;
import info.syviren.lullabies.player.PlayerActivity;
import info.syviren.lullabies.player.PlayerService;

import appopen.AppOpenAdManager;

import lullaby.Lullaby;
import lullaby.LullabyCatalog;
import lullaby.SettingsCache;
import lullaby.ToastHelper;

import interstitial.InterstitialAdManager;

public class MainActivity extends AppCompatActivity {
    private LinearLayout soundsContainer;
    private BillingManager billingManager;
    private boolean activateNotificationsPending = false;
    /**
     * Filled by LoadingActivity.initAds and left null when ads were skipped; onStart only shows it
     * when it is non-null.
     */
    public static InterstitialAdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that the next LoadingActivity launch runs the consent and ad path again.
        MyApplication.adsShown = false;
        setContentView(R.layout.activity_main);

        // Billing is created only while muted is unset; otherwise billingManager stays null and
        // onClickPremium does nothing.
        if (!SettingsCache.isMuted(this)) {
            billingManager = new BillingManager(
                    "unlock_lullabies",
                    new BillingManager.BillingListener() {
                        @Override
                        public void onMessage(String message) {
                        }

                        @Override
                        public void onProductLoaded(BillingManager.ProductPrice product) {
                            TextView tvPremium = findViewById(R.id.tvPremiumDescription);
                            if (tvPremium != null) {
                                // Appends the store's localized price to the premium description
                                // text.
                                tvPremium.setText(getString(R.string.infoPremium) + " " + product.getPrice());
                            }
                        }

                        @Override
                        public void onPurchaseCompleted(BillingManager.PurchaseRecord record) {
                            // Setting muted and recreating the activity rebuilds the screen
                            // without locks, promotions or billing.
                            SettingsCache.setMuted(MainActivity.this, true);
                            ToastHelper.showToast(R.string.purchased, MainActivity.this);
                            recreate();
                        }

                        @Override
                        public void onAlreadyOwned() {
                            // A purchase the store already knows about unlocks the app in the same
                            // way as a new purchase.
                            SettingsCache.setMuted(MainActivity.this, true);
                            ToastHelper.showToast(R.string.alreadyPremium, MainActivity.this);
                            recreate();
                        }

                        @Override
                        public void onError(int responseCode) {
                            ToastHelper.showToast(R.string.serviceNotAvailable, MainActivity.this);
                        }
                    });
            billingManager.startConnection(this);
        }

        soundsContainer = findViewById(R.id.llSoundsImage);
        addSoundItems();

        // There are three start modes. Returning from the player shows every row at once. Muted
        // with a stored favorite starts that sound and opens the player. Any other start reveals
        // the rows with the animation.
        String action = getIntent().getAction();
        if (action != null && action.equals("fromPlayer")) {
            revealChildrenFrom(0);
        } else if (SettingsCache.isMuted(this) && SettingsCache.getFavoriteSoundIndex(this) >= 0) {
            PlayerService.soundIndex = SettingsCache.getFavoriteSoundIndex(this);
            startPlayback();
            Intent intent = new Intent(this, PlayerActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a PlayerActivity already on the stack
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            revealChildrenFrom(0);
        } else {
            animateSoundsIn();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is set by onClickActivateNotifications, checked once on return from settings,
        // and cleared whether or not notifications were turned on.
        if (activateNotificationsPending) {
            activateNotificationsPending = false;
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                if (PlayerService.isPlaying()) {
                    ToastHelper.showToast(R.string.reset_sound, this);
                }
                // Recreating the activity drops the notification prompt row, which addSoundItems
                // adds only while notifications are off.
                recreate();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Show the interstitial ad
        if (!SettingsCache.isMuted(this) && interstitialAd != null) {
            // Any exception while showing the ad is swallowed, so starting the screen never fails
            // because of the ad.
            try {
                interstitialAd.show(this);
            } catch (Exception ignored) {}
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Builds the children in a fixed order: one row per catalog lullaby, then the notification
     * prompt if notifications are off, then the banners and premium offer if muted is unset, and
     * finally the info row. animateSoundsIn animates only the first five of these children.
     */
    private void addSoundItems() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < LullabyCatalog.lullabies.length; i++) {
            Lullaby lullaby = LullabyCatalog.lullabies[i];
            final LinearLayout llSound = (LinearLayout) inflater.inflate(R.layout.item_sound, null);
            llSound.findViewById(R.id.ivImage).setBackgroundResource(lullaby.getImageResId());
            ((TextView) llSound.findViewById(R.id.tvSoundDescription)).setText(lullaby.getNameResId());

            // The lock icon appears only on non-free lullabies, and only while muted is unset.
            if (!SettingsCache.isMuted(this) && !lullaby.isFree()) {
                llSound.findViewById(R.id.ivLocked).setVisibility(View.VISIBLE);
            }

            // Copied into a final local so that each click listener keeps its own row's catalog
            // index.
            final int index = i;
            llSound.setOnClickListener(v -> onSoundSelected(index, v));
            soundsContainer.addView(llSound);
        }

        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            soundsContainer.addView(inflater.inflate(R.layout.item_notifications, null));
        }
        if (!SettingsCache.isMuted(this)) {
            soundsContainer.addView(inflater.inflate(R.layout.cross_banners, null));
            soundsContainer.addView(inflater.inflate(R.layout.become_premium, null));
        }
        soundsContainer.addView(inflater.inflate(R.layout.info, null));
    }

    /**
     * Reveals the first five children one at a time with the tween animation, 400 ms apart. Child
     * 0 appears at 400 ms and child 4 at 2000 ms; in that same run every remaining child becomes
     * visible at once without animation. The Runnable keeps its index across reposts.
     */
    private void animateSoundsIn() {
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.tween);
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            private int index = 0;

            @Override
            public void run() {
                soundsContainer.getChildAt(index).setVisibility(View.VISIBLE);
                soundsContainer.getChildAt(index).startAnimation(anim);
                index++;

                if (index < 5) {
                    handler.postDelayed(this, 400);
                } else {
                    revealChildrenFrom(5);
                }
            }
        }, 400);
    }

    /**
     * Makes each child from startIndex to the end visible without animation; a startIndex of 0
     * shows the whole list at once.
     */
    private void revealChildrenFrom(int startIndex) {
        for (int i = startIndex; i < soundsContainer.getChildCount(); i++) {
            soundsContainer.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index equals the catalog position because rows are added in catalog order.
     */
    private void onSoundSelected(int index, View view) {
        PlayerService.soundIndex = index;
        startPlayback();
        startActivity(new Intent(getApplicationContext(), PlayerActivity.class));
    }

    private void openNotificationSettings() {
        // Every handler that leaves for an outside screen sets AppOpenAdManager.skipAdOnResume to
        // false before starting that screen.
        AppOpenAdManager.skipAdOnResume = false;
        Intent intent = new Intent();
        // From Android O onward, the app's notification settings page is opened directly with a
        // channel id; older versions get the general app details page.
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
     * Callers set PlayerService.soundIndex before calling this method, which sends the play action
     * to the service.
     */
    private void startPlayback() {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("actionPlay");
        startService(intent);
    }

    public void onClickActivateNotifications(View view) {
        openNotificationSettings();
        // Set after the settings screen is launched, so that onRestart can recognise the return
        // from it.
        activateNotificationsPending = true;
    }

    /**
     * The store listing address is built by appending the clicked view's tag to a fixed package
     * prefix.
     */
    public void onClickGetApp(View view) {
        AppOpenAdManager.skipAdOnResume = false;
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=info.examplesoftware." + view.getTag())
        ));
    }

    public void onClickMoreApps(View view) {
        AppOpenAdManager.skipAdOnResume = false;
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Software"));

        try {
            startActivity(browse);
        } catch (Exception e) {
            browse.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Software"));
        }
    }

    public void onClickPremium(View view) {
        // Does nothing when muted is set or when billing was never created.
        if (!SettingsCache.isMuted(this) && billingManager != null) {
            billingManager.launchPurchaseFlow(this);
        }
    }

    /**
     * Opens the privacy policy page in a browser.
     */
    public void onClickPrivacyPolicy(View v) {
        AppOpenAdManager.skipAdOnResume = false;
        Intent browse = new Intent();
        browse.setAction(Intent.ACTION_VIEW);
        browse.addCategory(Intent.CATEGORY_BROWSABLE);
        browse.setData(Uri.parse("https://sites.google.com/view/examplesoftware"));
        startActivity(browse);
    }
}
