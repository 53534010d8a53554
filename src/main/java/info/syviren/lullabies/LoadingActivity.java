/*
 * Startup screen that decides whether ads are prepared before the main screen opens. If
 * MyApplication.adsShown is already set, it forwards straight to MainActivity. Otherwise it sets
 * that flag and then either skips ads, when SettingsCache reports muted, or gathers consent and
 * calls initAds. Every path ends by starting MainActivity and finishing itself.
 */
package info.syviren.lullabies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import info.syviren.lullabies.appopenads.MyApplication;

import lullaby.SettingsCache;

import consent.ConsentHelper;

import interstitial.InterstitialAdManager;

public class LoadingActivity extends AppCompatActivity {
    /**
     * Loads an interstitial using the consent decision and stores a new manager in
     * MainActivity.interstitialAd, which MainActivity.onStart later shows.
     */
    public static void initAds(Context context, boolean canRequestAds) {
        InterstitialAdManager.load(context, canRequestAds, null);
        MainActivity.interstitialAd = new InterstitialAdManager(
                context.getString(R.string.insterstitialAdmobId),
                "MainActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.adsShown) {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
            return;
        }
        // Set before any consent work, so a second launch during this one forwards directly;
        // MainActivity clears the flag again in its onCreate.
        MyApplication.adsShown = true;

        setContentView(R.layout.activity_loading);

        if (SettingsCache.isMuted(this)) {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
        } else {
            ConsentHelper.gatherConsent(this, new ConsentHelper.ConsentCallback() {
                @Override
                public void onConsentResult(boolean canRequestAds) {
                    initAds(LoadingActivity.this, canRequestAds);
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onConsentError() {
                    // A consent failure does not block the app: ads are initialized as if requests
                    // were allowed.
                    initAds(LoadingActivity.this, true);
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }
}
