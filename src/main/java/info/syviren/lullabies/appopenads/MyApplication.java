/*
 * Starts the Mobile Ads SDK when the app process is created, unless SettingsCache.isMuted returns
 * true. When initialization finishes, the callback creates the AppOpenAdManager kept in the static
 * field.
 */
package info.syviren.lullabies.appopenads;

import appopen.AppOpenAdManager;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import lullaby.SettingsCache;

/** Application class that initializes the ads. */
public class MyApplication extends Application {
  private static AppOpenAdManager appOpenAdManager;
  public static boolean adsShown = false;

  @Override
  public void onCreate() {
    super.onCreate();

    if (!SettingsCache.isMuted(this)) {
      MobileAds.initialize(this, this::initAds);
    }
  }

  private void initAds(InitializationStatus initializationStatus) {
    appOpenAdManager = new AppOpenAdManager(this);
  }
}
