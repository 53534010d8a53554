/*
 * The interstitial ad and the consent flag are static, so every instance shows the same ad. The
 * public static load records whether ads may be requested and fetches with the ad unit from string
 * resources. Each instance carries its own ad unit and a caller name for logs. show uses up the
 * held ad and requests a replacement with the instance's ad unit and no listener.
 */
package interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import info.syviren.lullabies.R;

/**
 * Holds the one interstitial ad that the screens share: load() fetches it once consent allows ads,
 * show() shows it and fetches the next.
 */
public class InterstitialAdManager {
    public interface LoadListener {
        void onLoaded(boolean loaded);
    }

    private static InterstitialAd interstitialAd;
    private static boolean canRequestAds = false;

    private final String adUnitId;
    private final String callerName;

    public InterstitialAdManager(String adUnitId, String callerName) {
        this.adUnitId = adUnitId;
        this.callerName = callerName;
    }

    public static void load(Context context, boolean canRequestAds, LoadListener listener) {
        // Stored before loading so later reloads from show also obey the latest consent; false
        // stops all further fetches.
        InterstitialAdManager.canRequestAds = canRequestAds;
        load(context, context.getString(R.string.insterstitialAdmobId), listener);
    }

    private static void load(Context context, String adUnitId, LoadListener listener) {
        // Without consent nothing is fetched and the listener is never called, so callers waiting
        // on it get no answer.
        if (!canRequestAds) return;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (listener != null) listener.onLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
                Log.d("XXX", "Interstitial not loaded: " + error.getMessage());
                if (listener != null) listener.onLoaded(false);
            }
        });
    }

    public void show(Activity activity) {
        if (interstitialAd == null) {
            Log.d("XXX", callerName + ": no interstitial ad to show");
            return;
        }
        interstitialAd.show(activity);
        // Cleared before reloading because an interstitial shows only once. A show before the
        // reload finishes only logs.
        interstitialAd = null;
        load(activity, adUnitId, null);
    }
}
