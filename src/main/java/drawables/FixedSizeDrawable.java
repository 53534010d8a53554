/*
 * Wraps a drawable and reports a fixed intrinsic width and height given at construction; all other
 * behavior comes from WrappedDrawable.
 */
package drawables;

import android.graphics.drawable.Drawable;

public class FixedSizeDrawable extends WrappedDrawable {
    private final int width;
    private final int height;

    public FixedSizeDrawable(Drawable drawable, int width, int height) {
        super(drawable);
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }
}
