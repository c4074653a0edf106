package app.handlers;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A tint set on a view: the colour list and the blending mode, each with whether it is set.
 */
public final class TintSpec {
    public final int kind;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;

    public TintSpec(int kind) {
        this.kind = kind;
    }
}
