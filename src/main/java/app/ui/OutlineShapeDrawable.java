/*
 * Draws a shape filled with one colour and outlined by a stroke that is kept inside the drawing
 * bounds; when isDisabled is set, the stroke is dashed and uses a separate colour.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * Shape-drawable that paints the filled cell background and an outlined stroke using the item's
 * configured colours.
 */
public final class OutlineShapeDrawable extends ShapeDrawable {
  public final int strokeWidth;
  public final Paint fillPaint;
  public final Paint strokePaint;

  public OutlineShapeDrawable(RectShape shape, int fillColour, int strokeColour, boolean isDisabled, boolean longDash, int dispColour) {
    super(shape);
    // Both branches give 4, so the width is 4 whatever isDisabled is.
    strokeWidth = isDisabled ? 4 : 4;
    fillPaint = new Paint(getPaint());
    fillPaint.setColor(androidx.activity.j_2.b0(fillColour, isDisabled));
    strokePaint = new Paint(fillPaint);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(strokeColour);
    strokePaint.setStrokeWidth(strokeWidth);
    if (isDisabled) {
      int colour = androidx.activity.j_2.j0(dispColour);
      // ORing in 0xFF000000 forces full alpha, so the stroke is opaque.
      int rgb = 0xFF000000 | colour;
      strokePaint.setColor(rgb);
      if (longDash) {
        // Long dash is 15 on and 15 off; otherwise 20 on and 30 off.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));
      } else {
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 30}, 0));
      }
    }
  }

  @Override
  public final void onDraw(Shape shape, Canvas canvas, Paint paint) {
    shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
    shape.draw(canvas, fillPaint);
    Matrix m = new Matrix();
    // A stroke straddles its path, so the shape is mapped into a rect inset by half the stroke
    // width; a 100 by 50 clip puts it at 2,2 to 98,48, keeping the stroke inside.
    m.setRectToRect(new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
            new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getClipBounds().right - strokeWidth / 2, canvas.getClipBounds().bottom - strokeWidth / 2), Matrix.ScaleToFit.FILL);
    canvas.concat(m);
    shape.draw(canvas, strokePaint);
  }
}
