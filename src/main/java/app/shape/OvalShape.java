/*
 * Ellipse shape that stores its bounding rectangle, an oval path and a region clipped to the
 * integer bounds, which is used for hit tests and bounds. rebuildPath has to run after bounds
 * change so that the region matches the oval again. The no-argument constructor leaves all three
 * fields null, and they must be set before any other method is called.
 */
package app.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class OvalShape implements Shape2{
    public RectF bounds;
    public Path path;
    public Region region;

    public OvalShape(){}
    public OvalShape(double centreX, double centreY, double width, double height) {
        // The first two arguments become the top-left corner. For example, (10, 20, 30, 40) gives
        // bounds left 10, top 20, right 40, bottom 60.
        bounds = new RectF((float)centreX, (float)centreY, (float)(centreX+width), (float)(centreY+height));
        path = new Path();
        rebuildPath();
    }

    @Override
    public final boolean contains(float xx, float yy) {
        // The point is cut to int before the region test, so (5.9, 5.9) is tested as (5, 5).
        return region.contains((int)xx, (int)yy);
    }

    @Override
    public final Path getPath() {
        // Builds a new Path on every call from bounds alone, so changing the result does not
        // change the shape or its region.
        Path p = new Path();
        p.addOval(bounds, Path.Direction.CW);
        return p;
    }

    @Override
    public final void computeBounds(RectShape2 bounds) {
        Region r = this.region;
        Rect re = r.getBounds();
        // Writes the integer bounds of the region into the caller's rectangle, and these can be
        // smaller than the float bounds.
        bounds.bounds.set(re);
    }
    // The copy ends up sharing this shape's path and region
    @Override
    public final Object clone() {
        OvalShape clone = new OvalShape();
        RectF oldBounds = this.bounds;
        RectF copyBounds = new RectF(oldBounds.left, oldBounds.top, oldBounds.width() + oldBounds.left, oldBounds.height() + oldBounds.top);
        clone.bounds = copyBounds;
        Path pp = new Path();
        clone.path = pp;
        clone.rebuildPath();
        clone.path =  this.path;
        clone.region = this.region;
        return clone;
    }
    public final void rebuildPath() {
        Path path = this.path;
        // Reuses the existing path object, so path must not be null. The region is then cut down
        // to the oval, inside a rectangle made of truncated coordinates.
        path.reset();
        path.addOval(bounds, Path.Direction.CW);
        Region region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        this.region = region;
        region.setPath(path, region);
    }
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof OvalShape) {
            OvalShape ov = (OvalShape) obj;
            // Only the four bound values are compared. The path and region are not used in the
            // test.
            if (this.bounds.left == ov.bounds.left &&
                    this.bounds.right == ov.bounds.right &&
                    this.bounds.top == ov.bounds.top &&
                    this.bounds.bottom == ov.bounds.bottom) {

                return true;
            }
            return false;
        }
        return false;
    }
}
