package drawables;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for a Material drawable with an active state that a posted task switches on.
 */
public abstract class ToggleDrawable extends Drawable {
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
