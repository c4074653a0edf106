/*
 * Supplies position math for a sheet attached to one of two edges: edge 0, and any other value
 * treated alike. getMinOffset and getMaxOffset derive the two horizontal bounds from the sheet's
 * fields, and computeFraction maps a position onto them. The predicates classify a release by
 * direction, distance and speed so that DragCallback can choose where the sheet settles.
 */
package sidesheet.behavior;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class EdgeStrategy
{
  public final int edge;
  public final SideSheetBehavior sheet;

  public EdgeStrategy(SideSheetBehavior behavior, int edge)
  {
    this.edge = edge;
    this.sheet = behavior;
  }

  public final float computeFraction(int position)
  {
    // For edge 0, a min of -300, a max of 0 and a position of -150 give 0.5. Other edges measure
    // from min down to max, so min 1080, max 780 and position 930 also give 0.5. Equal bounds give
    // infinity or NaN rather than an exception.
    switch (this.edge)
    {
      case 0:
        float minOffset = getMinOffset();
        return (position - minOffset) / (getMaxOffset() - minOffset);
      default:
        int minOffsetProgress = getMinOffset();
        return (float) (minOffsetProgress - position) / (float) (minOffsetProgress - getMaxOffset());
    }
  }

  public final int getMaxOffset()
  {
    // Both branches floor at 0; for other edges the max is min minus sheet.l and sheet.o, for
    // example 1080 - 280 - 20 = 780.
    switch (this.edge)
    {
      case 0:
        return Math.max(0, this.sheet.n + this.sheet.o);
      default:
        return Math.max(0, getMinOffset() - this.sheet.l - this.sheet.o);
    }
  }

  public final int getMinOffset()
  {
    switch (this.edge)
    {
      case 0:
        return (-this.sheet.l) - this.sheet.o;
      default:
        return this.sheet.m;
    }
  }

  public final boolean isMovingOut(float xVelocity)
  {
    boolean result = false;
    // Edge 0 reports a positive velocity and other edges a negative one, so zero velocity is never
    // reported.
    switch (this.edge)
    {
      case 0:
        if (xVelocity > 0.0f)
        {
          result = true;
        }
        return result;
      default:
        if (xVelocity < 0.0f)
        {
          return true;
        }
        return result;
    }
  }

  public final boolean isPastHalfway(View view)
  {
    boolean result = false;
    switch (this.edge)
    {
      case 0:
        // Integer division halves the span: edge 0 compares the right side with half the span
        // width, and other edges compare left with the midpoint of the bounds.
        if (view.getRight() < (getMaxOffset() - getMinOffset()) / 2)
        {
          return true;
        }
        return result;
      default:
        int left = view.getLeft();
        int minOffset = getMinOffset();
        if (left > (minOffset + getMaxOffset()) / 2)
        {
          result = true;
        }
        return result;
    }
  }

  public final boolean isFlingFast(float xVelocity, float yVelocity)
  {
    boolean result = false;
    switch (this.edge)
    {
      case 0:
        // Both edges need a horizontal speed above 500 that is also larger than the vertical
        // speed, so (600, 100) passes and (600, 700) does not.
        if (Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500)
        {
          result = true;
        }
        return result;
      default:
        if (Math.abs(xVelocity) > Math.abs(yVelocity) && Math.abs(xVelocity) > 500)
        {
          result = true;
        }
        return result;
    }
  }

  public final boolean isPastThreshold(View view, float xVelocity)
  {
    boolean result = false;
    switch (this.edge)
    {
      case 0:
        // Projects the position by sheet.k times the velocity, using left for edge 0 and right for
        // other edges; any magnitude above 0.5 counts.
        if (Math.abs(view.getLeft() + (this.sheet.k * xVelocity)) > 0.5f)
        {
          result = true;
        }
        return result;
      default:
        if (Math.abs(view.getRight() + (this.sheet.k * xVelocity)) > 0.5f)
        {
          result = true;
        }
        return result;
    }
  }
}
