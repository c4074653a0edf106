/*
 * Shape that wraps a caller's Path and works out a region from it once, at construction. Hit tests
 * and bounds use that region, while drawing uses the path. Changes made to the path later are
 * drawn, but they do not move the region.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class PathShape implements Shape2{
    public final Path path;
    public final Region region;

    public PathShape(Path path) {
        // Keeps the given Path object as it is, so the caller and this shape share it.
        this.path = path; RectF box;
        box = new RectF();
        // The region is the path's fill clipped to its bounds, with each bound cut to int.
        path.computeBounds(box, false);
        Region region = new Region((int)box.left, (int)box.top, (int)box.right, (int)box.bottom);
        this.region = region;
        region.setPath(path, region);
    }

    @Override
    public final boolean contains(float xx, float yy) {
        return this.region.contains((int)xx, (int)yy);
    }

    @Override
    public final Path getPath() {
        // Returns the stored path itself, so changes to it show up when drawing but not in
        // contains or computeBounds.
        return this.path;
    }

    @Override
    public final void computeBounds(RectShape2 bounds) {
        Region r = this.region;
        Rect re = r.getBounds();
        bounds.bounds.set(re);
    }

    @Override
    public final Object clone() {
        // Copies the path into a new Path and builds a new region from it, so the copy shares no
        // object with this shape.
        return new PathShape(new Path(this.path));
    }

    public final void strokePath(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    public final void fillPath(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PathShape) {
            PathShape ps = (PathShape) obj;
            // Equal when the XOR of both regions is empty
            Region r1 = this.region;
            Region r2 = ps.region;
            Region cloneRegion = new Region(r1);
            // op returns true when the XOR result is not empty. Two different paths that cover the
            // same pixels therefore count as equal.
            boolean differs = cloneRegion.op(r2, Region.Op.XOR);
            if (!differs) {
                return true;
            }
            return false;
        }
        return false;
    }
}
