/*
 * Carries the behavior's h value through saved instance state. One constructor copies the value
 * from the behavior, and the other reads it back from a parcel after the superclass has read its
 * part.
 */
package sidesheet.behavior;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

import parcels.KeyedCreator;

import savedstate.SavedStateBase;

public final class SavedState extends SavedStateBase
{
  public static final Parcelable.Creator<SavedState> CREATOR = new KeyedCreator(9);

  public final int lastState;

  public SavedState(Parcel parcel, ClassLoader classLoader)
  {
    super(parcel, classLoader);
    this.lastState = parcel.readInt();
  }

  public SavedState(AbsSavedState state, SideSheetBehavior behavior)
  {
    super(state);
    this.lastState = behavior.h;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int i)
  {
    // Writes the superclass state first and the int second, the same order the parcel constructor
    // reads them in.
    parcel.writeParcelable(this.superState, i);
    parcel.writeInt(this.lastState);
  }
}
