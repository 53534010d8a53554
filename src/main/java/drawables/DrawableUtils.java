/*
 * Helpers for stacking, tinting and outlining drawables, each picking a path by
 * Build.VERSION.SDK_INT and keeping no state. layer and layerWithSize put a second drawable,
 * centered, over a base one. On API 23+ they size it with LayerDrawable layer size and gravity;
 * below that they use insets and FixedSizeDrawable. tint hands off to tintInternal.
 * createColorFilter and toColorStateList turn tint inputs or plain color drawables into a filter
 * or a color list.
 */
package drawables;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.Arrays;

public final class DrawableUtils {
    /**
     * Passing -1 for both sizes makes layerWithSize use the top drawable's own size, and below API
     * 23 the top is then never wrapped in FixedSizeDrawable.
     */
    public static Drawable layer(Drawable drawable, Drawable drawable2) {
        return layerWithSize(drawable, drawable2, -1, -1);
    }

    /**
     * A null on either side returns the other as is, with no LayerDrawable built. The top is
     * capped to the base's intrinsic bounds with its ratio kept. With a 100x100 base and a 200x100
     * top, ratio 2.0 beats the base's 1.0, so width becomes 100 and height (int)(100 / 2.0) = 50.
     */
    public static Drawable layerWithSize(Drawable drawable, Drawable drawable2, int overrideWidth, int overrideHeight) {
        if (drawable == null) {
            return drawable2;
        }
        if (drawable2 == null) {
            return drawable;
        }
        // Taken before the -1 defaults are filled in, so it is true only when the caller gave both
        // sizes.
        boolean hasSize = overrideWidth != -1 && overrideHeight != -1;
        // Called as (base, top), the helper returns the top's intrinsic size, or the base's when
        // the top reports -1.
        if (overrideWidth == -1) {
            overrideWidth = intrinsicWidthOrDefault(drawable, drawable2);
        }
        if (overrideHeight == -1) {
            overrideHeight = intrinsicHeightOrDefault(drawable, drawable2);
        }
        if (overrideWidth > drawable.getIntrinsicWidth() || overrideHeight > drawable.getIntrinsicHeight()) {
            float ratio = (float) overrideWidth / overrideHeight;
            // A relatively wider top pins its width to the base's width; otherwise its height pins
            // to the base's height and its width follows from the ratio.
            if (ratio >= (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()) {
                overrideWidth = drawable.getIntrinsicWidth();
                overrideHeight = (int) (overrideWidth / ratio);
            } else {
                overrideHeight = drawable.getIntrinsicHeight();
                overrideWidth = (int) (ratio * overrideHeight);
            }
        }
        // setLayerSize and setLayerGravity exist only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, drawable2});
            layerDrawable.setLayerSize(1, overrideWidth, overrideHeight);
            layerDrawable.setLayerGravity(1, Gravity.CENTER);
            return layerDrawable;
        }
        // Below API 23 insets set the top layer's area, and the wrapper makes it report the
        // caller's sizes as intrinsic.
        Drawable drawableWithRiskyIntrinsicSize = hasSize ? new FixedSizeDrawable(drawable2, overrideWidth, overrideHeight) : drawable2;
        LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{drawable, drawableWithRiskyIntrinsicSize});
        // Insets are half the leftover space, clamped at 0: for the 100x100 base and 100x50 top,
        // insetX is 0 and insetY is (100 - 50) / 2 = 25.
        int insetX = Math.max((drawable.getIntrinsicWidth() - overrideWidth) / 2, 0);
        int insetY = Math.max((drawable.getIntrinsicHeight() - overrideHeight) / 2, 0);
        layerDrawable2.setLayerInset(1, insetX, insetY, insetX, insetY);
        return layerDrawable2;
    }

    /**
     * The color list is never applied on the drawable here; only the tint mode is set on the
     * wrapper.
     */
    public static Drawable tint(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode tintMode) {
        return tintInternal(drawable, colorStateList, tintMode, Build.VERSION.SDK_INT < 23);
    }

    /**
     * With a color list, returns the mutated result of DrawableCompat.wrap and applies tintMode when
     * given. Otherwise returns the same instance, mutated in place only when mutable, which tint
     * sets below API 23.
     */
    private static Drawable tintInternal(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode tintMode, boolean mutable) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            Drawable wrap = DrawableCompat.wrap(drawable).mutate();
            if (tintMode != null) {
                DrawableCompat.setTintMode(wrap, tintMode);
            }
            return wrap;
        } else if (!mutable) {
            return drawable;
        } else {
            drawable.mutate();
            return drawable;
        }
    }

    /**
     * Never changes the input. Returns it as is if state_checked comes before any 0, puts state_checked
     * into the first 0 slot of a copy, or else appends state_checked.
     */
    public static int[] withCheckedState(int[] drawableState) {
        for (int i = 0; i < drawableState.length; i++) {
            int state = drawableState[i];
            if (state == android.R.attr.state_checked) {
                return drawableState;
            }
            if (state == 0) {
                int[] copy = drawableState.clone();
                copy[i] = android.R.attr.state_checked;
                return copy;
            }
        }
        int[] newDrawableState = Arrays.copyOf(drawableState, drawableState.length + 1);
        newDrawableState[drawableState.length] = android.R.attr.state_checked;
        return newDrawableState;
    }

    /**
     * Only ColorDrawable, and on API 29+ ColorStateListDrawable, are recognized; any other
     * drawable, or null, gives null.
     */
    public static ColorStateList toColorStateList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        if (Build.VERSION.SDK_INT >= 29 && (drawable instanceof ColorStateListDrawable)) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    private static int intrinsicHeightOrDefault(Drawable other, Drawable drawable) {
        int intrinsicHeight = drawable.getIntrinsicHeight();
        return intrinsicHeight == -1 ? other.getIntrinsicHeight() : intrinsicHeight;
    }

    private static int intrinsicWidthOrDefault(Drawable other, Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        return intrinsicWidth == -1 ? other.getIntrinsicWidth() : intrinsicWidth;
    }

    /**
     * API 30+ takes any path. API 29 tries it as convex and leaves the outline as it was if
     * IllegalArgumentException is thrown. Older levels set it only when isConvex is true.
     */
    public static void setOutlinePath(Outline outline, Path path) {
        if (Build.VERSION.SDK_INT >= 30) {
            outline.setPath(path);
        } else if (Build.VERSION.SDK_INT >= 29) {
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException unused) {
            }
        } else if (path.isConvex()) {
            outline.setConvexPath(path);
        }
    }

    /**
     * The color is the list's entry for the drawable's current state, or 0, fully transparent,
     * when no entry matches.
     */
    public static PorterDuffColorFilter createColorFilter(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode tintMode) {
        if (colorStateList == null || tintMode == null) {
            return null;
        }
        return new PorterDuffColorFilter(colorStateList.getColorForState(drawable.getState(), 0), tintMode);
    }
}
