/*
 * Follows the app from its launcher entry to the lullaby list. The package's launch intent must
 * name LoadingActivity. That activity forwards to MainActivity, finishes itself, and leaves the
 * interstitial ad and appOpenAdManager set. Building it a second time before the list opens must
 * forward again. The list rows are then printed with their lock state. For a premium user the same
 * path runs with no ad objects at all.
 */
package info.syviren.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import info.syviren.lullabies.appopenads.MyApplication;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensTheLullabyList() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        Intent next = nextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertNotNull("ads initialised", MainActivity.interstitialAd);
        // ReflectionHelpers reaches this static field directly, whatever its access.
        assertNotNull(ReflectionHelpers.getStaticField(MyApplication.class, "appOpenAdManager"));
        LoadingActivity recreated = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        assertEquals("recreated before the list opens", MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(recreated.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        LinearLayout list = main.findViewById(R.id.llSoundsImage);
        System.out.println("MainActivity shows:");
        // Rows without tvSoundDescription are skipped. A row that has one must also hold ivLocked,
        // or getVisibility throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tvSoundDescription);
            View locked = list.getChildAt(i).findViewById(R.id.ivLocked);
            if (label != null) {
                System.out.println("  " + (i + 1) + ". " + label.getText()
                        + (locked.getVisibility() == View.VISIBLE ? " (locked)" : ""));
            }
        }
    }

    @Test
    public void premiumUserSkipsConsentAndAds() {
        premium();
        // Cleared first because a static field outlives a single test, so the null check after
        // onCreate proves the premium path left it unset.
        ReflectionHelpers.setStaticField(MyApplication.class, "appOpenAdManager", null);
        new MyApplication().onCreate();
        assertNull(ReflectionHelpers.getStaticField(MyApplication.class, "appOpenAdManager"));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(MainActivity.interstitialAd);
    }
}
