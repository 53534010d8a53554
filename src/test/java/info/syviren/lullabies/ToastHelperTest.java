/*
 * Checks both toast helpers: showToast puts the text in a centred toast with no icon, and
 * showIconToast adds the given drawable to ivToast.
 */
package info.syviren.lullabies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lullaby.ToastHelper;

public class ToastHelperTest extends AppTest {
    /**
     * Reads ivToast from the custom view of the most recent toast only, so it must be called right
     * after the toast it checks.
     */
    private static ImageView icon() {
        return ShadowToast.getLatestToast().getView().findViewById(R.id.ivToast);
    }

    @Test
    public void toastsShowTheirTextAndIcon() {
        ToastHelper.showToast(R.string.purchased, app());
        assertEquals(text(R.string.purchased), toastText());
        assertNull(icon().getDrawable());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        ToastHelper.showIconToast(R.string.premiumVersion, R.drawable.swipe, app());
        assertEquals(text(R.string.premiumVersion), toastText());
        assertEquals(R.drawable.swipe, shadowOf(icon().getDrawable()).getCreatedFromResId());
    }
}
