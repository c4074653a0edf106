/*
 * Shape contract: point hit test, outline path, and bounds written into a rectangle.
 */
package app.shape;

import android.graphics.Path;

public interface Shape2
{
    boolean contains(float xx, float yy);

    Path getPath();

    void computeBounds(RectShape2 bounds);
}
