/*
 * Shape built point by point, where the open path is kept for drawing and getPath. Each change
 * rebuilds a region from a closed copy of the path, so contains tests the polygon formed by
 * joining the last point back to the first. awaitingMove makes the first added point start the
 * path and each later point draw a line to it.
 */
package app.shape;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class PolylineShape implements Shape2{
    public Path path;
    public Region region;
    public Path closedPath = new Path();
    public boolean awaitingMove = true;

    public PolylineShape(){
        path = new Path();
        region = new Region();
    }
    /**
     * @param npoints total number of points in polyline
     * @param x array of x coordinates
     * @param y array of y coordinates
     */
    public PolylineShape(int npoints, int[] x, int[] y) {
        // Both arrays must hold exactly npoints entries. An npoints of 0 gets past this check and
        // then fails on x[0].
        if (x.length != npoints || y.length != npoints) throw new IllegalArgumentException("No match array length.");
        RectF box;
        Path path = new Path();
        path.moveTo(x[0], y[0]);
        for (int i = 1; i<npoints; i++) {
            path.lineTo(x[i], y[i]);
        }
        box = new RectF();
        path.computeBounds(box, false);
        this.path = path;
        region = new Region();
        awaitingMove = false;

        updateRegion();
    }

    /**
     * Leaves path and region null. It is meant only for clone, which fills them in straight away.
     */
    public PolylineShape(int ignored) {}

    @Override
    public final boolean contains(float xx, float yy) {
        // For example, after the points (0,0), (10,0) and (0,10), the point (2,2) lies inside the
        // closed triangle even though the open path never returns to its start.
        return region.contains((int)xx, (int)yy);
    }

    /**
     * using a path of all the points linked with lines
     * @return the Path linking all the points
     */
    @Override
    public final Path getPath() {
        return path;
    }

    @Override
    public final void computeBounds(RectShape2 bounds) {
        Region r = this.region;
        Rect re = r.getBounds();
        bounds.bounds.set(re);
    }

    @Override
    public final Object clone() {
        PolylineShape clone = new PolylineShape(0);
        Path path = new Path(this.path);
        clone.path = path;
        clone.region = new Region(this.region);
        // closedPath is not copied, because the clone gets a new one from the field initializer
        // and updateRegion refills it.
        clone.awaitingMove = this.awaitingMove;

        return clone;
    }

    public final void addPoint(float x, float y) {
        Path path = this.path;
        // The first call moves to the point without drawing a line. Every later call draws a line
        // from the last point.
        boolean awaitingMove = this.awaitingMove;
        if (awaitingMove) {
            path.moveTo(x, y);
            awaitingMove = false;
        } else {
            path.lineTo(x, y);
        }

        this.awaitingMove = awaitingMove;
        this.updateRegion();
    }

    public final void updateRegion() {
        // One closedPath object is reused on every call: it is reset, filled with the open path
        // and then closed, so the stored path itself stays open.
        Path closedPath = this.closedPath;
        closedPath.reset();
        closedPath.set(this.path);
        closedPath.close();
        RectF bounds = new RectF();
        // The bounds come from the open path, and these match the bounds of the closed copy since
        // both share the same points.
        path.computeBounds(bounds, false);
        Region region = new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
        this.region = region;
        region.setPath(closedPath, region);
    }
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PolylineShape) {
            PolylineShape ps = (PolylineShape) obj;
            // Equal when the XOR of both regions is empty
            Region r1 = this.region;
            Region r2 = ps.region;
            Region cloneRegion = new Region(r1);
            // op returns true when the XOR result is not empty, so polylines with different points
            // but the same covered pixels are equal.
            boolean differs = cloneRegion.op(r2, Region.Op.XOR);
            if (!differs) {
                return true;
            }
            return false;
        }
        return false;
    }
}
