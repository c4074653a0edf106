/*
 * A Runnable that picks its action from the integer a and casts b to whatever type that case
 * needs, so each instance carries one deferred action. A mismatched code and object fail with
 * ClassCastException only when run. Codes with no case (3, 8 and anything above 11) go to the
 * default, which treats b as a TextInputLayout. Code 1 is posted by m_2 to run its stored task on
 * the next animation frame.
 */
package androidx.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.e0_2;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import compat.RecreationCallbacks;
import compat.Recreator;

import java.lang.reflect.Method;

import widgets.TaskRunnable;

public final class d_2 implements Runnable {
	public final int a;
	public final Object b;
	
	public d_2(int a, Object b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public final void run() {
		switch (this.a) {
			case 0:
				((ComponentActivity) this.b).invalidateOptionsMenu();
				return;
			case 1: {
				// Runs the task stored in the m_2 at most once and clears the field, so a later
				// onDraw in m_2 finds nothing left to run.
				m_2 executor = (m_2) this.b;
				Runnable runnable = executor.b;
				if (runnable != null) {
					runnable.run();
					executor.b = null;
				}
				return;
			}
			case 2:
				p_2.a((p_2) this.b);
				return;
			case 4: {
				Activity activity = (Activity) this.b;
				// A finishing activity is left alone; from API 28 the platform recreate() is
				// called directly and the reflective path below is skipped.
				if (!activity.isFinishing()) {
					int sdkInt = Build.VERSION.SDK_INT;
					if (sdkInt >= 28) {
						Class cls = Recreator.activityThreadClass;
						activity.recreate();
						return;
					}
					Class cls = Recreator.activityThreadClass;
					// isOreo is 1 only on API 26 and 27, and only then must relaunchMethod be
					// present for the reflective path to be tried.
					int isOreo = sdkInt != 26 && sdkInt != 27 ? 0 : 1;
					Method reflectMethod = Recreator.relaunchMethod;
					// On API 26/27 the activity is relaunched through reflection; any failure falls back to recreate()
					if ((isOreo == 0 || reflectMethod != null) && (Recreator.stopMethod != null || Recreator.legacyStopMethod != null)) {
						Object token;
						Object tokenOrHandler;
						Application application;
						RecreationCallbacks callbacks;
						Throwable failure;
						try {
							token = Recreator.tokenField.get(activity);
							// Both the token and the main-thread object must be non-null; if
							// either is null, control drops through to the plain recreate() at the
							// end.
							if (token != null) {
								tokenOrHandler = Recreator.mainThreadField.get(activity);
								if (tokenOrHandler != null) {
									application = activity.getApplication();
									callbacks = new RecreationCallbacks(activity);
									// The callbacks are registered before anything is posted. The
									// second TaskRunnable is posted in the finally, so it is
									// queued whether the relaunch returns normally or throws.
									application.registerActivityLifecycleCallbacks(callbacks);
									Handler handler = Recreator.mainHandler;
									try {
										handler.post(new TaskRunnable(callbacks, token, 1));
										try {
											if (sdkInt == 26 || sdkInt == 27) {
												Object[] args = new Object[9];
												args[0] = token;
												args[1] = null;
												args[2] = null;
												args[3] = 0;
												Boolean no = Boolean.FALSE;
												args[4] = no;
												args[5] = null;
												args[6] = null;
												args[7] = no;
												args[8] = no;
												// Nine arguments in fixed positions: the token
												// first, then nulls, a zero and three false flags.
												// The call is made on the object read from
												// mainThreadField.
												reflectMethod.invoke(tokenOrHandler, args);
											} else {
												activity.recreate();
											}
											return;
										} finally {
											handler.post(new TaskRunnable(application, callbacks, 2));
										}
									} catch (Throwable e) {
										// A throw from posting or from invoke ends up here, so
										// execution continues to the plain recreate() below
										// instead of propagating.
										failure = e;
									}
								}
							}
						} catch (Throwable e) {
							failure = e;
						}
					}
					activity.recreate();
				}
				return;
			}
			case 5: {
				View view = (View) this.b;
				((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
				return;
			}
			case 6: {
				e0_2 owner = (e0_2) this.b;
				e0_2 companion = e0_2.i;
				checks.FontFactory.checkNotNullParameter(owner, "this$0");
				// With counter b at zero, c is set and ON_PAUSE is sent. ON_STOP needs a zero and
				// c set, so a stop only follows a pause recorded in this run or an earlier one.
				if (owner.b == 0) {
					owner.c = true;
					owner.f.e(androidx.lifecycle.l_2.ON_PAUSE);
				}
				if (owner.a == 0 && owner.c) {
					owner.f.e(androidx.lifecycle.l_2.ON_STOP);
					owner.d = true;
				}
				return;
			}
			case 7:
				((CarouselLayoutManager) this.b).j0();
				return;
			case 9: {
				app.drawing.SheetDelayCallback callback = (app.drawing.SheetDelayCallback) this.b;
				// The flag is cleared first so schedule() can schedule this task again.
				callback.scheduled = false;
				SideSheetBehavior owner = (SideSheetBehavior) callback.owner;
				// While the drag helper is still settling, the callback is rescheduled with the
				// same retry count; otherwise r is called with that count only when h equals 2.
				drag.DragHelper sheet = owner.i;
				if (sheet != null && sheet.isSettling()) {
					callback.schedule(callback.retries);
				} else if (owner.h == 2) {
					owner.r(callback.retries);
				}
				return;
			}
			case 10:
				((endicon.IconDelegate) this.b).setIconVisible(true);
				return;
			case 11: {
				endicon.DropdownDelegate view = (endicon.DropdownDelegate) this.b;
				// The end icon's checked state and the cached popupShowing flag are both taken
				// from the popup's current visibility, so the two stay equal.
				boolean popupShowing = view.autoComplete.isPopupShowing();
				view.setEndIconChecked(popupShowing);
				view.popupShowing = popupShowing;
				return;
			}
			default:
				((TextInputLayout) this.b).d.requestLayout();
				return;
		}
	}
}
