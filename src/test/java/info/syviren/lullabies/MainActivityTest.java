/*
 * Drives MainActivity end to end under Robolectric: the lullaby list, playing a pick through
 * PlayerService, the premium purchase, and the rows that open settings and web pages. Purchases
 * take the answer set by answerNextPurchaseFlow. Each test starts from the state AppTest's setup
 * restores and checks the resulting intents, toasts and saved settings.
 */
package info.syviren.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import info.syviren.lullabies.player.PlayerActivity;
import info.syviren.lullabies.player.PlayerService;
import lullaby.SettingsCache;

public class MainActivityTest extends AppTest {
    private static LinearLayout list(MainActivity main) {
        return main.findViewById(R.id.llSoundsImage);
    }

    /**
     * Counts only children whose own visibility is VISIBLE, which tracks the staged reveal.
     */
    private static int visible(LinearLayout list) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void listShowsTenLullabiesAndRevealsThemInStages() {
        // Notifications off is what adds the notifications row; linksOpenSettingsStoreAndPolicy
        // sees that row vanish once they are on.
        notificationsEnabled(false);
        LinearLayout list = list(start(MainActivity.class, new Intent()));
        // ten lullabies, notifications, cross banners, premium offer, info
        assertEquals(14, list.getChildCount());
        // Row 3 has the orchestral label and row 0 the small_lullaby_05 image, so list order is
        // not resource-name order.
        assertEquals(text(R.string.soundOrchestral), ((TextView) list.getChildAt(3).findViewById(R.id.tvSoundDescription)).getText().toString());
        assertEquals(R.drawable.small_lullaby_05, shadowOf(list.getChildAt(0).findViewById(R.id.ivImage).getBackground()).getCreatedFromResId());
        for (int i = 0; i < 10; i++) {
            // The first six rows are free; the last four show the lock.
            assertEquals(i >= 6, list.getChildAt(i).findViewById(R.id.ivLocked).getVisibility() == View.VISIBLE);
        }
        // Rows start hidden. One main-looper task reveals the first row, and 2000 ms of looper
        // time reveals all 14.
        assertEquals(0, visible(list));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, visible(list));
        idleFor(2000);
        assertEquals(14, visible(list));

        premium();
        notificationsEnabled(true);
        // Premium, notifications on and the fromPlayer action give 11 rows, all visible at once,
        // with no lock on row 6.
        list = list(start(MainActivity.class, new Intent("fromPlayer")));
        assertEquals(11, list.getChildCount());
        assertEquals(11, visible(list));
        assertEquals(View.GONE, list.getChildAt(6).findViewById(R.id.ivLocked).getVisibility());
    }

    @Test
    public void pickingALullabyPlaysItAndOpensThePlayer() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // Clicking row 2 sends actionPlay with the index in PlayerService.soundIndex and opens
        // PlayerActivity. The service start is only recorded, so the test delivers the intent
        // itself below.
        list(main).getChildAt(2).performClick();
        Intent service = nextService();
        assertEquals("actionPlay", service.getAction());
        assertEquals(2, PlayerService.soundIndex);
        assertEquals(PlayerActivity.class.getName(), nextActivity().getComponent().getClassName());

        Robolectric.buildService(PlayerService.class, service).create().startCommand(0, 1);
        waitUntilPlaying();
        assertTrue(player().isPlaying());
        // Row 2 plays R.raw.lullaby_02, looped with REPEAT_MODE_ALL, at 0.8 from the stored volume
        // of 80.
        assertEquals("rawresource:///" + R.raw.lullaby_02, player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL, player().getRepeatMode());
        assertEquals(0.8f, player().getVolume(), 0.001f);
    }

    @Test
    public void premiumFavouriteStartsAtOnce() {
        premium();
        // With premium and favourite 3, launching alone starts lullaby 3 and opens the player,
        // with no click.
        SettingsCache.setFavoriteSoundIndex(app(), 3);
        LinearLayout list = list(start(MainActivity.class, new Intent()));
        assertEquals("actionPlay", nextService().getAction());
        assertEquals(3, PlayerService.soundIndex);
        Intent player = nextActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP reuses a player already on the stack rather than stacking a
        // second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, player.getFlags());
        assertEquals(list.getChildCount(), visible(list));
    }

    @Test
    public void premiumPurchase() {
        MainActivity main = start(MainActivity.class, new Intent());
        TextView offer = main.findViewById(R.id.tvPremiumDescription);
        // The offer text is the infoPremium string followed by the price the billing client
        // reports.
        assertEquals(text(R.string.infoPremium) + " $1.99", offer.getText().toString());

        View premiumItem = (View) offer.getParent();
        premiumItem.performClick();
        idle();
        // With no answer set, the purchase fails with the service-unavailable toast and premium
        // stays off.
        assertEquals(text(R.string.serviceNotAvailable), toastText());
        assertFalse(SettingsCache.isMuted(main));

        // Sets the result of the next purchase flow only; OK shows the purchased toast and turns
        // the muted setting on.
        BillingClient.answerNextPurchaseFlow(BillingClient.BillingResponseCode.OK);
        premiumItem.performClick();
        idle();
        assertEquals(text(R.string.purchased), toastText());
        assertTrue(SettingsCache.isMuted(main));
    }

    @Test
    public void alreadyOwnedMakesPremiumAndAnEarlyClickFails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calling the click handler directly with a null view right after setup fails with the
        // unavailable toast.
        main.onClickPremium(null);
        idle();
        assertEquals(text(R.string.serviceNotAvailable), toastText());
        idle();
        // ITEM_ALREADY_OWNED still grants premium, with the alreadyPremium toast instead.
        BillingClient.answerNextPurchaseFlow(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        ((View) main.findViewById(R.id.tvPremiumDescription).getParent()).performClick();
        idle();
        assertEquals(text(R.string.alreadyPremium), toastText());
        assertTrue(SettingsCache.isMuted(main));
    }

    @Test
    public void linksOpenSettingsStoreAndPolicy() {
        notificationsEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        LinearLayout list = list(controller.get());
        // While notifications are off, row 10 is the notifications row; it opens this app's
        // notification settings.
        list.getChildAt(10).performClick();
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("info.syviren.lullabies", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        notificationsEnabled(true);
        // Stop, restart, start and resume rebuild the list with notifications on, so the row goes
        // and 13 remain.
        controller.stop().restart().start().resume();
        idle();
        assertEquals(13, list(controller.get()).getChildCount());

        // With that row gone the banners move up to index 10; children 0 and 2 open store pages.
        LinearLayout banners = (LinearLayout) list(controller.get()).getChildAt(10);
        banners.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=info.examplesoftware.whitenoise", nextActivity().getDataString());
        banners.getChildAt(2).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Software", nextActivity().getDataString());
        // Row 12, now the last, opens the policy site.
        list(controller.get()).getChildAt(12).performClick();
        assertEquals("https://sites.google.com/view/examplesoftware", nextActivity().getDataString());
    }
}
