package sidesheet.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.activity.j_2;

import common.Utils;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Iterator;

import util.MathHelper;

public final class DragCallback extends j_2
{
  public final SideSheetBehavior sheet;

  public DragCallback(SideSheetBehavior behavior)
  {
    this.sheet = behavior;
  }

  public final int H(View view, int left)
  {
    SideSheetBehavior sideSheetBehavior = this.sheet;
    EdgeStrategy edgeStrategy = sideSheetBehavior.a;
    int maxLeft = 0;
    int minLeft;
    // For edge 0 the bounds run from minus sheet.l to sheet.o; for other edges they run from
    // getMaxOffset to sheet.m.
    switch (edgeStrategy.edge)
    {
      case 0:
        minLeft = -edgeStrategy.sheet.l;
        break;
      default:
        minLeft = edgeStrategy.getMaxOffset();
    }
    SideSheetBehavior sideSheetBehavior2 = this.sheet;
    EdgeStrategy edgeStrategy2 = sideSheetBehavior2.a;
    switch (edgeStrategy2.edge)
    {
      case 0:
        maxLeft = edgeStrategy2.sheet.o;
        break;
      default:
        maxLeft = edgeStrategy2.sheet.m;
        break;
    }
    return MathHelper.clamp(left, minLeft, maxLeft);
  }

  public final int I(View view, int top)
  {
    // Returns the view's current top, whatever top is proposed.
    return view.getTop();
  }

  public final void T0(int state)
  {
    // Forwards only state 1, and only while sheet.g is set.
    if (state == 1 && this.sheet.g)
    {
      this.sheet.r(1);
    }
  }

  public final void U0(View view, int newLeft, int newTop)
  {
    View view2;
    // If sheet.q is null or its get returns null, the margin update is skipped.
    if(sheet.q != null) {
      view2 = sheet.q.get();
    } else {
      view2 = null;
    }
    if (view2 != null)
    {
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view2.getLayoutParams();
      if (marginLayoutParams != null)
      {
        EdgeStrategy edgeStrategy = this.sheet.a;
        int left = view.getLeft();
        int right = view.getRight();
        switch (edgeStrategy.edge)
        {
          // Edge 0 sets the left margin to the sheet's right edge. Other edges set the right
          // margin to sheet.m minus left, so an m of 1080 and a left of 780 give 300. Both cases
          // skip the update once left passes sheet.m.
          case 0:
            if(left > edgeStrategy.sheet.m) 
            {
              break;
            }
            
            marginLayoutParams.leftMargin = right;
            break;
          default:
            if(left > edgeStrategy.sheet.m) 
            {
              break;
            }
            marginLayoutParams.rightMargin = edgeStrategy.sheet.m - left;
            break;
        }
        view2.setLayoutParams(marginLayoutParams);
      }
    }
    if (!this.sheet.u.isEmpty())
    {
      this.sheet.a.computeFraction(newLeft);
      Iterator it = this.sheet.u.iterator();
      if (it.hasNext())
      {
        Utils.checkCast(it.next());
        throw null;
      }
    }
  }

  public final void V0(View view, float xVelocity, float yVelocity)
  {
    // State 3 is the default and is kept whenever isMovingOut reports the velocity; the branches
    // below can only change it to 5.
    int i = 3;
    if (!this.sheet.a.isMovingOut(xVelocity))
    {
      if (this.sheet.a.isPastThreshold(view, xVelocity))
      {
        if (this.sheet.a.isFlingFast(xVelocity, yVelocity) || this.sheet.a.isPastHalfway(view))
        {
          i = 5;
        }
      }
      else if (xVelocity != 0.0f && Math.abs(xVelocity) > Math.abs(yVelocity))
      {
        i = 5;
      }
      else
      {
        // With no deciding velocity, the nearer bound wins. For example, with min 1080, max 780
        // and left 1000, |1000-780| = 220 is at least |1000-1080| = 80, so the state is 5.
        int left = view.getLeft();
        if (Math.abs(left - this.sheet.a.getMaxOffset()) >= Math.abs(left - this.sheet.a.getMinOffset()))
        {
          i = 5;
        }
      }
    }
    this.sheet.t(view, i, true);
  }

  public final int w0(View view)
  {
    return this.sheet.l + this.sheet.o;
  }

  public final boolean z1(View view, int pointerId)
  {
    // A sheet.h of 1 refuses every view; otherwise only the view held in sheet.p can be captured.
    if (this.sheet.h == 1)
    {
      return false;
    }
    if (this.sheet.p != null && this.sheet.p.get() == view)
    {
      return true;
    }
    return false;
  }
}
