/*
 * Exercises the drawable helpers on real framework drawables under Robolectric: layering, tinting,
 * checked-state arrays, outlines and the fixed-size wrapper.
 */
package drawables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.R;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableUtilsTest {
    /**
     * A ShapeDrawable lets the test set any intrinsic size, and the layer sizing depends on that
     * size.
     */
    private static Drawable sized(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    private static void assertLayerSize(Drawable layered, int width, int height) {
        // Index 1 is the second layer, the one placed over the base.
        assertEquals(width, ((LayerDrawable) layered).getLayerWidth(1));
        assertEquals(height, ((LayerDrawable) layered).getLayerHeight(1));
    }

    @Test
    public void layersCentreTheSecondDrawableAndShrinkItIntoTheFirst() {
        Drawable base = sized(100, 50);
        // A null on either side returns the other drawable itself, with no LayerDrawable made.
        assertSame(base, DrawableUtils.layer(base, null));
        assertSame(base, DrawableUtils.layer(null, base));
        Drawable layered = DrawableUtils.layer(base, sized(40, 20));
        // 17 is Gravity.CENTER, the horizontal and vertical centre flags combined.
        assertEquals(17, ((LayerDrawable) layered).getLayerGravity(1));
        assertLayerSize(layered, 40, 20);
        // Sizes of -1 with a ColorDrawable, which has no intrinsic size, make the layer fill the
        // base at 100 by 50.
        assertLayerSize(DrawableUtils.layerWithSize(base, new ColorDrawable(), -1, -1), 100, 50);
        // 200 by 200 is scaled by min(100/200, 50/200) = 0.25 to 50 by 50, keeping its shape.
        assertLayerSize(DrawableUtils.layerWithSize(base, sized(1, 1), 200, 200), 50, 50);
        // min(100/400, 50/100) = 0.25 gives 100 by 25, so a wide target fills the base's width.
        assertLayerSize(DrawableUtils.layerWithSize(base, sized(1, 1), 400, 100), 100, 25);
    }

    @Test
    public void tintAndColourFilterFollowTheStateList() {
        ColorStateList colors = new ColorStateList(new int[][]{{R.attr.state_checked}, {}}, new int[]{Color.RED, Color.BLUE});
        Drawable drawable = sized(10, 10);
        // No colours means no tint, so the same drawable comes back.
        assertSame(drawable, DrawableUtils.tint(drawable, null, PorterDuff.Mode.SRC_IN));
        assertNotNull(DrawableUtils.tint(drawable, colors, PorterDuff.Mode.SRC_IN));
        // A null drawable gives null, whatever the colours.
        assertNull(DrawableUtils.tint(null, colors, null));

        // The filter takes the colour for the drawable's current state, so checked picks red over
        // the blue fallback.
        drawable.setState(new int[]{R.attr.state_checked});
        assertEquals(Color.RED, DrawableUtils.createColorFilter(drawable, colors, PorterDuff.Mode.SRC_IN).getColor());
        // Without a blend mode no filter is made.
        assertNull(DrawableUtils.createColorFilter(drawable, colors, null));

        // A ColorDrawable gives a list with its colour as the default, a ColorStateListDrawable
        // gives back its own list, and a shape gives null.
        assertEquals(Color.RED, DrawableUtils.toColorStateList(new ColorDrawable(Color.RED)).getDefaultColor());
        assertSame(colors, DrawableUtils.toColorStateList(new ColorStateListDrawable(colors)));
        assertNull(DrawableUtils.toColorStateList(drawable));
    }

    @Test
    public void checkedStateIsKeptFilledInOrAppended() {
        int pressed = R.attr.state_pressed;
        int checked = R.attr.state_checked;
        int[] withChecked = {pressed, checked, 0};
        // Checked comes before any zero slot, so the very same array is returned.
        assertSame(withChecked, DrawableUtils.withCheckedState(withChecked));
        int[] withSlot = {pressed, 0, checked};
        // The zero slot comes first, so a copy gets checked there even though checked also appears
        // later.
        assertArrayEquals(new int[]{pressed, checked, checked}, DrawableUtils.withCheckedState(withSlot));
        // The input array is left unchanged.
        assertArrayEquals(new int[]{pressed, 0, checked}, withSlot);
        // With neither checked nor a zero slot, checked is appended and the array grows by one.
        assertArrayEquals(new int[]{pressed, checked}, DrawableUtils.withCheckedState(new int[]{pressed}));
    }

    @Test
    public void outlineTakesThePathAndFixedSizeWrapsTheRest() {
        Outline outline = new Outline();
        Path path = new Path();
        path.addRect(0, 0, 10, 10, Path.Direction.CW);
        DrawableUtils.setOutlinePath(outline, path);
        // A non-empty outline shows the path was taken.
        assertFalse(outline.isEmpty());

        Drawable inner = sized(10, 10);
        FixedSizeDrawable fixed = new FixedSizeDrawable(inner, 30, 20);
        // The wrapper reports its given size, 30 by 20, not the inner drawable's 10 by 10.
        assertEquals(30, fixed.getIntrinsicWidth());
        assertEquals(20, fixed.getIntrinsicHeight());
        // Bounds and alpha pass through to the inner drawable unchanged.
        fixed.setBounds(1, 2, 3, 4);
        assertEquals(new Rect(1, 2, 3, 4), inner.getBounds());
        fixed.setAlpha(99);
        assertEquals(99, inner.getAlpha());
    }
}
