/*
 * A view command that moves a sheet to a requested state. States 1 and 2 are refused with an
 * IllegalArgumentException. When the view held in sheet.p is present, a TaskRunnable for the state
 * either runs at once or is posted to that view; without the view, sheet.r is called directly.
 * Every call that does not throw returns true.
 */
package sidesheet.behavior;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import accessibility.ViewCommand;

import adapters.BaseGridAdapter;

import widgets.TaskRunnable;

public final class StateSetter implements ViewCommand
{
  public final SideSheetBehavior sheet;
  public final int state;

  public StateSetter(SideSheetBehavior sheet, int state)
  {
    this.sheet = sheet;
    this.state = state;
  }

  @Override
  public final boolean perform(View view)
  {
    int desired = this.state;
    if (desired == 1 || desired == 2)
    {
      // For example, state 2 produces "STATE_SETTLING should not be set externally."
      StringBuilder name = new StringBuilder("STATE_");
      name.append(desired == 1 ? "DRAGGING" : "SETTLING");
      name.append(" should not be set externally.");
      throw new IllegalArgumentException(name.toString());
    }
    if (this.sheet.p != null && this.sheet.p.get() != null)
    {
      View sheetView = this.sheet.p.get();
      Runnable settle = new TaskRunnable(this.sheet, desired, 3);
      ViewParent parent = sheetView.getParent();
      // Defer the settle while a layout pass is pending.
      if (parent != null && parent.isLayoutRequested() && BaseGridAdapter.isAttachedToWindow(sheetView))
      {
        sheetView.post(settle);
      }
      else
      {
        settle.run();
      }
    }
    else
    {
      this.sheet.r(desired);
    }
    return true;
  }
}
