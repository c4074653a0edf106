/*
 * Straight line segment stored as two end points in floats, with drawing, bounds and crossing
 * tests. intersectsRect builds on intersectsSegment, which in turn relies on the strict sign test
 * in sideOf. Doubles given to the constructor or to setCoordinates are narrowed to float.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class LineShape implements Shape2 {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public LineShape() {
        this(0.0F, 0.0F, 0.0F, 0.0F);
    }

    public LineShape(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public LineShape(double x1, double y1, double x2, double y2) {
        this.x1 = (float)x1;
        this.y1 = (float)y1;
        this.x2 = (float)x2;
        this.y2 = (float)y2;
    }

    // True if the triangle (x1, y1), (x2, y2), (px, py) has a positive signed area
    public static boolean sideOf(float x1, float y1, float x2, float y2, float px, float py) {
        // Example: for the segment (0,0)-(10,0), the point (5,5) gives 0.5 × (25 − (−25)) = 25,
        // which is true. The point (5,−5) gives −25, which is false. A collinear point gives 0,
        // which is also false. The 0.5 factor never changes the sign.
        return 0.5F * ((y2 - py) * (x1 - px) - (y1 - py) * (x2 - px)) > 0.0F;
    }

    @Override
    public final boolean contains(float a, float b) {
        // Returns false for every point, so a line never reports a hit on a point test.
        return false;
    }

    @Override
    public final Path getPath() {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    @Override
    public final void computeBounds(RectShape2 bounds) {
        float startX = x1;
        float startY = y1;
        // The differences can be negative, and min and max put the corners in order. For example,
        // x1 = 10 and x2 = 4 give left 4 and right 10.
        float w = x2 - startX;
        float h = y2 - startY;
        RectF r = bounds.bounds;
        r.left = Math.min(startX, startX + w);
        r.top = Math.min(startY, startY + h);
        r.right = Math.max(startX, startX + w);
        r.bottom = Math.max(startY, startY + h);
    }

    @Override
    public final Object clone() {
        return new LineShape(this.x1, this.y1, this.x2, this.y2);
    }

    public final void strokeLine(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public final boolean intersectsRect(RectShape2 r) {
        float startX = x1, startY = y1, endX = x2, endY = y2;
        LineShape segment = new LineShape(startX, startY, endX, endY);
        RectF rect = r.bounds;
        // Tests the top, left, right and bottom edges in that order and stops at the first
        // crossing. A segment lying fully inside crosses no edge, so the end point checks below
        // catch it.
        if (!segment.intersectsSegment(rect.left, rect.top, rect.right, rect.top)) {
            RectF rect1 = r.bounds;
            if (!segment.intersectsSegment(rect1.left, rect1.top, rect1.left, rect1.bottom)) {
                RectF rect2 = r.bounds;
                if (!segment.intersectsSegment(rect2.right, rect2.top, rect2.right, rect2.bottom)) {
                    RectF rect3 = r.bounds;
                    if (!segment.intersectsSegment(rect3.left, rect3.bottom, rect3.right, rect3.bottom)) {
                        // RectShape2.contains excludes the right and bottom edges.
                        if (!r.contains(segment.x1, segment.y1) && !r.contains(segment.x2, segment.y2)) {
                            return false;
                        }
                        return true;
                    }
                    return true;
                }
                return true;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof LineShape) {
            LineShape other = (LineShape) object;
            // Exact float comparison that depends on direction: (0,0)-(1,1) is not equal to
            // (1,1)-(0,0).
            if (this.x1 == other.x1 && this.y1 == other.y1 && this.x2 == other.x2 && this.y2 == other.y2) {
                return true;
            }
        }

        return false;
    }

    public final boolean intersectsSegment(float x1, float y1, float x2, float y2) {
        float startX = this.x1;
        float startY = this.y1;
        float endX = this.x2;
        float endY = this.y2;
        // Each pair of end points must lie strictly on opposite sides of the other segment.
        // Because sideOf returns false on zero, segments that only touch at an end point or lie on
        // one line do not count as crossing.
        boolean firstCrosses = sideOf(x1, y1, x2, y2, startX, startY) ^ sideOf(x1, y1, x2, y2, endX, endY);
        boolean secondCrosses = sideOf(startX, startY, endX, endY, x1, y1) ^ sideOf(startX, startY, endX, endY, x2, y2);
        return firstCrosses && secondCrosses;
    }

    public final void setCoordinates(double x1, double y1, double x2, double y2) {
        this.x1 = (float)x1;
        this.y1 = (float)y1;
        this.x2 = (float)x2;
        this.y2 = (float)y2;
    }
}
