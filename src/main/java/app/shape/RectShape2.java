/*
 * Axis-aligned rectangle kept as a RectF. It is also the type that every Shape2 writes its bounds
 * into. The constructors and setBounds take origin plus width and height, and turn them into right
 * and bottom edges. setFrom and computeBounds copy values into the existing RectF and never swap
 * it for another.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class RectShape2 implements Shape2{
    public RectF bounds;

    /**
     * A zero-size rectangle at the origin, which contains no point because RectF needs left <
     * right.
     */
    public RectShape2(){this(0.0F, 0.0F, 0.0F, 0.0F);}

    public RectShape2(RectF rect) {
        // Turns the edges into width and height, and the next constructor turns them back into
        // edges, so the bounds end up equal to rect.
        this(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);}

    public RectShape2(float x, float y, float w, float h) {
        // For example, (2, 3, 4, 5) gives left 2, top 3, right 6, bottom 8.
        this.bounds = new RectF(x, y, x + w, y + h);
    }

    public RectShape2(double x, double y, double width, double height) {
        this.bounds = new RectF((float)x, (float)y, (float)(x + width), (float)(y + height));
    }

    @Override
    public final boolean contains(float xx, float yy) {
        // Coordinates are tested as given, and RectF excludes the right and bottom edges.
        // With bounds 0..10, x = 9.5 is inside, x = -0.5 is outside, and x = 10 is
        // outside.
        return this.bounds.contains(xx, yy);
    }

    @Override
    public final Path getPath() {
        Path p = new Path();
        p.addRect(bounds, Path.Direction.CW);
        return p;
    }

    @Override
    public final void computeBounds(RectShape2 bounds) {
        // Copies this rectangle's edges into the target's own RectF, so a target built with the
        // int constructor (whose RectF is null) would fail here.
        bounds.setFrom(this);
    }

    @Override
    public final RectShape2 clone() {
        RectShape2 clone = new RectShape2(0);
        // Makes a new RectF, so changing the clone's bounds leaves this shape alone.
        clone.bounds = new RectF(this.bounds);
        return clone;
    }

    public final void strokeRect(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(bounds, paint);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RectShape2) {
            RectShape2 rs = (RectShape2) obj;
            // Compares the left and top edges, then the width and height, using exact float
            // equality.
            if (this.bounds.left == rs.bounds.left && this.bounds.top == rs.bounds.top) {
                if (this.bounds.width() == rs.bounds.width() && this.bounds.height() == rs.bounds.height()) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final void fillRect(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);
    }

    /**
     * Changes the current RectF in place, so anyone holding bounds sees the new values.
     */
    public final void setBounds(double x, double y, double w, double h) {
        RectF b = this.bounds;
        b.left = (float)x;
        b.top = (float)y;
        b.right = (float)(x + w);
        b.bottom = (float)(y + h);
    }

    public final void setFrom(RectShape2 r) {
        RectF b = this.bounds;
        RectF rb = r.bounds;
        b.left = rb.left;
        b.top = rb.top;
        b.right = rb.right;
        b.bottom = rb.bottom;
    }

    /**
     * Leaves bounds null. Only clone uses it, and clone sets bounds straight after.
     */
    public RectShape2(int ignored) {}
}
