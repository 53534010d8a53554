/*
 * Passes each Drawable call it overrides straight to one inner drawable. Methods not overridden,
 * such as the intrinsic size, keep the base class behaviour.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Hands drawing, bounds, alpha, colour filter and opacity to the wrapped drawable.
 */
public class WrappedDrawable extends Drawable {
    private final Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // setBounds reaches the inner drawable only through this hook. Without it the inner
        // drawable would keep drawing in its old bounds.
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
