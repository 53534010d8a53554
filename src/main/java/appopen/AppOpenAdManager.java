/*
 * Holds at most one loaded app-open ad and shows it when the app returns to the foreground. The
 * constructor registers for activity callbacks and starts the first load. Each load's callback
 * replaces the held ad, or clears it on failure. A return is detected by counting started minus
 * stopped activities, and showing an ad uses it up and starts the next load.
 */
package appopen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import lullaby.SettingsCache;

/**
 * Shows an app-open ad each time the app comes back to the foreground, unless skipAdOnResume is
 * set: then that one return is skipped.
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {
    private static final String AD_UNIT_ID = "app-open-ad-unit";

    public static boolean skipAdOnResume = false;

    private AppOpenAd appOpenAd;
    /**
     * Started minus stopped activities; only the step from 0 to 1 is a return. Moving between two
     * activities goes 1, 2, 1, because the new one starts before the old one stops, so it shows
     * nothing.
     */
    private int startedActivities = 0;

    public AppOpenAdManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
        loadAd(application);
    }

    private void loadAd(Context context) {
        AppOpenAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        appOpenAd = null;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first started activity means the app came to the foreground.
        if (startedActivities++ > 0) return;
        // The skip is used up only on a real return, so setting it covers exactly the next one.
        // The held ad stays for the return after that.
        if (skipAdOnResume) {
            skipAdOnResume = false;
        } else if (appOpenAd != null && !SettingsCache.isMuted(activity)) {
            appOpenAd.show(activity);
            // An app-open ad shows once, so it is dropped and a new one requested at once. Returns
            // before that load finishes show nothing.
            appOpenAd = null;
            loadAd(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
