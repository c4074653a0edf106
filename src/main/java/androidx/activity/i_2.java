/*
 * A Runnable that chooses its action from task id a and casts b to the type that case needs, so
 * one class carries many small deferred actions for activities, views, the app-state service and
 * device connections. Several cases reach the real object through a wrapper's target, owner or
 * activity field. Case 9 does nothing. Codes with no case (7 and anything above 25) go to the
 * default, which treats b as a TextInputLayout.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppBase.TextInputViewActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import actionbar.HostActivity;
import app.receiver.ActivityDataReceiver;

import e0.d0_2;
import e0.TagMap;

import app.connection.MenuHost;
import app.connection.NewConnectionActivity;
import app.bluetooth.BluetoothOutputStream;
import app.connection.ConnectionBaseActivity;
import app.connection.DialogClickListener;
import app.connection.MainActivity;
import app.connection.PfodAppUtils;
import app.connection.ServiceConnectionHandler;

import widgets.StateAwareView;

import app.connection2.SmsWriteThread;
import app.connection2.ConnectionData;
import app.connection2.ConnectedThread;
import app.connection2.DelayedAction;
import app.connection2.DeviceConnection;
import app.drawing.CommandParser;
import app.drawing.PfodResponseHandler;
import app.drawing.SheetDelayCallback;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.WeakHashMap;

import au.com.ralmefen.pfodAppDemo.R;

public final class i_2 implements Runnable {
	public final int a;
	public final Object b;
	
	public i_2(int taskId, Object target) {
		this.a = taskId;
		this.b = target;
	}

	@Override
	public final void run() {
		int id = a;
		DeviceConnection deviceConnection = null;
		switch (id) {
			case 0:
				try {
					// Two known failures are swallowed only when the message matches exactly: a
					// call after onSaveInstanceState, and a null FragmentHostCallback handler. Any
					// other exception, or the same type with another message, is rethrown.
					ComponentActivity.x((ComponentActivity) this.b);
				} catch (IllegalStateException e) {
					if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
						throw e;
					}
				} catch (NullPointerException e) {
					if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
						throw e;
					}
				}
				return;
			case 1: {
				HostActivity activity = (HostActivity) this.b;
				Window.Callback callback = activity.windowCallback;
				Menu menu = activity.getMenu();
				menus.MenuImpl menuBuilder;
				if (menu instanceof menus.MenuImpl) {
					menuBuilder = (menus.MenuImpl) menu;
				} else {
					menuBuilder = null;
				}
				// Change notifications stay suspended while the menu is cleared and rebuilt, and
				// the finally resumes them even if a window callback throws.
				if (menuBuilder != null) {
					menuBuilder.suspendChanges();
				}
				try {
					menu.clear();
					// If either creating or preparing panel 0 reports false, the menu is cleared
					// again so no partly built items remain.
					if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
						menu.clear();
					}
				} finally {
					if (menuBuilder != null) {
						menuBuilder.resumeChanges();
					}
				}
				return;
			}
			case 2: {
				drawables.ToggleDrawable drawable = (drawables.ToggleDrawable) this.b;
				drawable.setActive(true);
				drawable.invalidateSelf();
				return;
			}
			case 3: {
				StateAwareView view = (StateAwareView) this.b;
				view.pendingTask = null;
				view.drawableStateChanged();
				return;
			}
			case 4:
				((Toolbar) this.b).w();
				return;
			case 5: {
				// One step of the auto-scroll animation; reposts itself while scrolling continues
				scroll.AutoScroller helper = (scroll.AutoScroller) this.b;
				// Once running is false the step does nothing at all.
				if (helper.running) {
					// A reset restarts the scroller clock: start and last time become now, the
					// stop time is cleared to -1 and stopValue is set to 0.5.
					if (helper.needsReset) {
						helper.needsReset = false;
						scroll.ClampedScroller scroller = helper.scroller;
						scroller.getClass();
						long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
						scroller.stopTime = -1L;
						scroller.lastTime = startTime;
						scroller.stopValue = 0.5F;
					}
					scroll.ClampedScroller scroller = helper.scroller;
					// Scrolling stops when a stop time is set and now is past it plus
					// rampDownDuration, or when shouldScroll reports false.
					if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldScroll()) {
						helper.running = false;
						return;
					}
					// A single cancel event (action 3) with the current time as both down and
					// event time is sent to the target, then recycled.
					if (helper.needsCancel) {
						helper.needsCancel = false;
						long uptimeMillis;
						long downTime = uptimeMillis = SystemClock.uptimeMillis();
						MotionEvent event = MotionEvent.obtain(uptimeMillis, downTime, 3, 0.0F, 0.0F, 0);
						helper.target.onTouchEvent(event);
						event.recycle();
					}
					// lastTime stays zero until the scroller has been started, and a delta cannot
					// be computed without it, hence the exception below.
					if (scroller.lastTime != 0L) {
						long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
						float value = scroller.getValueAt(currentAnimationTimeMillis);
						long elapsed = currentAnimationTimeMillis - scroller.lastTime;
						scroller.lastTime = currentAnimationTimeMillis;
						// The delta is elapsed ms times the factor 4v - 4v², which peaks at 1 when
						// v is 0.5, times deltaY. For example, 16 ms with v = 0.5 and deltaY = 2
						// gives 32 px, truncated to int.
						int dy = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.deltaY);
						scroll.ListScrollHelper.scrollListBy(helper.scrollTarget, dy);
						View target = helper.target;
						WeakHashMap tags = TagMap.map;
						d0_2.m(target, this);
						return;
					}
					throw new RuntimeException("Cannot compute scroll delta before calling start()");
				}
				return;
			}
			case 6:
				((drag.DragHelper) this.b).setDragState(0);
				return;
			case 8: {
				SmsWriteThread thread = (SmsWriteThread) ((ActivityDataReceiver) this.b).owner;
				PfodResponseHandler session = thread.connection;
				// The connection is closed only when the owner thread has a handler whose appState
				// is non-null; otherwise nothing happens.
				if (session != null) {
					deviceConnection = session.appState;
				}
				if (deviceConnection != null) {
					deviceConnection.close();
					return;
				}
				return;
			}
			case 9:
				break;
			case 10: {
				((pfodAppStateService) this.b).recreateConnection();
				ConnectionData data = ((pfodAppStateService) this.b).getStateStore();
				// The notice goes to the debug buffer as prefix, message, connection name, suffix,
				// and to the log file with a time stamp after the prefix.
				char[] errorPrefix = data.errorPrefix;
				data.appendChars(errorPrefix, errorPrefix.length);
				char[] reconnectMsg = data.reconnectMsg;
				data.appendChars(reconnectMsg, reconnectMsg.length);
				char[] connectionName = data.getConnectionName().toCharArray();
				data.appendChars(connectionName, connectionName.length);
				char[] errorSuffix = data.errorSuffix;
				data.appendChars(errorSuffix, errorSuffix.length);
				ConnectionData.logChars(errorPrefix, errorPrefix.length);
				data.logTiming(0L, true);
				ConnectionData.logChars(reconnectMsg, reconnectMsg.length);
				ConnectionData.logChars(connectionName, connectionName.length);
				ConnectionData.logChars(errorSuffix, errorSuffix.length);
				// A failed reconnect is shown in a toast with the device title; the exception goes
				// no further.
				try {
					((pfodAppStateService) this.b).connection.connect(true);
					return;
				} catch (Throwable e) {
					String title = ((pfodAppStateService) this.b).connection.getDeviceTitle();
					PfodAppUtils.showErrorToast(((pfodAppStateService) this.b).getString(R.string.error_opening_address_1) + title + ((pfodAppStateService) this.b).getString(R.string.error_opening_address_2));
					return;
				}
			}
			case 11: {
				ConnectionViewActivity activity = (ConnectionViewActivity) this.b;
				// Without a session the activity quits; otherwise the connection editor is opened
				// on top of it.
				if (activity.getSession() == null) {
					activity.quit2();
				} else {
					activity.startActivity(new Intent(activity, EditConnectionViewActivity.class));
				}
				return;
			}
			case 12:
				((ConnectionBaseActivity) ((ServiceConnectionHandler) this.b).target).checkSession();
				return;
			case 13: {
				DebugViewActivity activity = (DebugViewActivity) this.b;
				activity.scrollView.smoothScrollTo(0, activity.debugText.getBottom());
				return;
			}
			case 14: {
				ServiceConnectionHandler handler = (ServiceConnectionHandler) this.b;
				pfodAppStateService service;
				// The static stateService is read while holding the activity's monitor. If it is
				// null, the activity finishes with result code 0 (RESULT_CANCELED); otherwise its
				// toolbar is set up.
				synchronized ((NewConnectionActivity) handler.target) {
					service = NewConnectionActivity.stateService;
				}
				if (service == null) {
					Activity activity = (NewConnectionActivity) handler.target;
					activity.setResult(0);
					activity.finish();
					return;
				} else {
					((NewConnectionActivity) handler.target).setupToolbar();
					return;
				}
			}
			case 15: {
				((PfodResponseHandler) this.b).closed = true;
				ConnectedThread thread = ((PfodResponseHandler) this.b).connectionThread;
				if (thread != null) {
					thread.shutdown();
				}
				CommandParser parser = ((PfodResponseHandler) this.b).displayState;
				if (parser != null) {
					synchronized (parser.timerLock) {
						Timer timer = parser.timer;
						if (timer != null) {
							timer.cancel();
							parser.timer = null;
						}
					}
					return;
				}
				return;
			}
			case 16: {
				RawDataViewActivity activity = (RawDataViewActivity) this.b;
				activity.scrollView.smoothScrollTo(0, activity.textView.getBottom());
				return;
			}
			case 17: {
				StreamingRawDataViewActivity activity = (StreamingRawDataViewActivity) this.b;
				activity.scrollView.smoothScrollTo(0, activity.textView.getBottom());
				return;
			}
			case 18:
				((TextInputViewActivity) this.b).getClass();
				return;
			case 19: {
				ServiceConnectionHandler handler = (ServiceConnectionHandler) this.b;
				pfodAppStateService service = ((MenuHost) handler.target).getAppService();
				DeviceConnection connection = ((MenuHost) handler.target).getConnectionState();
				// A missing service or connection quits; a closing connection finishes with result
				// code 3; only an open connection reaches resumeIfReady.
				if (service == null || connection == null) {
					((MenuHost) handler.target).quit2();
					return;
				} else if (connection.isClosing()) {
					((MenuHost) handler.target).setResult(3);
					((MenuHost) handler.target).finish();
					return;
				} else {
					((MenuHost) handler.target).resumeIfReady();
					return;
				}
			}
			case 20: {
				MainActivity activity = ((DialogClickListener) this.b).activity;
				pfodAppStateService service = activity.service;
				DeviceConnection connection = activity.getConnectionManager();
				if (service == null || connection == null) {
					activity.finishActivity();
					return;
				}
				// Everything below runs under DeviceConnection.stateLock. The waiting status is
				// shown on every run, but state is set to 3 before the license step, so a repeat
				// run does not start a second check.
				synchronized (DeviceConnection.stateLock) {
					connection.showStatus(connection.lastTitle, "waiting ..", true);
					if (connection.state != 3) {
						activity.showProgress(true);
						connection.state = 3;
						// A licenseState of 3 calls allow on the callback directly, without
						// running a check.
						if (activity.licenseState == 3) {
							activity.licenseCallback.allow();
						} else {
							// The checker is built once, from the package name, the device's
							// android_id and the salt bytes, wrapped in a stored policy with the
							// public key, and then reused by later runs.
							if (activity.licenseChecker == null) {
								String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
								byte[] salt = MainActivity.keyBytes;
								String packageName = activity.getPackageName();
								licensing.SaltedObfuscator obfuscator = new licensing.SaltedObfuscator(packageName, androidId, salt);
								licensing.StoredPolicy policy = new licensing.StoredPolicy(activity, obfuscator);
								String publicKey = activity.base64PublicKey;
								activity.licenseChecker = new t2.LicenseChecker(activity, policy, publicKey);
							}
							activity.licenseChecker.check(activity.licenseCallback);
						}
					}
				}
				return;
			}
			case 21: {
				DialogClickListener listener = (DialogClickListener) this.b;
				MainActivity activity = listener.activity;
				// Checking is stopped before quitting.
				activity.stopChecking();
				listener.activity.quit2();
				return;
			}
			case 22:
				((MainActivity) ((ServiceConnectionHandler) this.b).target).setupConnection();
				return;
			case 23: {
				MainActivity activity = ((DialogClickListener) this.b).activity;
				activity.stopChecking();
				return;
			}
			case 24: {
				BluetoothOutputStream stream = (BluetoothOutputStream) ((DelayedAction) this.b).target;
				String text = BluetoothOutputStream.defaultVersion.settings.nextLogLine();
				// An empty log line is not sent. Every Java platform must support UTF-8, so the catch is
				// not expected to run.
				if (text.length() > 0) {
					try {
						stream.owner.writeBuffer(text.getBytes("UTF-8"));
						return;
					} catch (UnsupportedEncodingException e) {
						return;
					}
				}
				return;
			}
			case 25: {
				SheetDelayCallback callback = (SheetDelayCallback) this.b;
				// The flag is cleared first so schedule() can schedule this task again.
				callback.scheduled = false;
				// Same rule as code 9 in d_2: while the drag helper is settling, the callback is
				// rescheduled with the same retry count; otherwise C is called only when L equals
				// 2.
				drag.DragHelper sheet = ((BottomSheetBehavior) callback.owner).M;
				if (sheet != null && sheet.isSettling()) {
					callback.schedule(callback.retries);
					return;
				}
				BottomSheetBehavior owner = (BottomSheetBehavior) callback.owner;
				if (owner.L == 2) {
					owner.C(callback.retries);
					return;
				}
				return;
			}
			default: {
				// Clicks view c.g of the layout, then jumps its drawables to their current state
				// so no state transition animates.
				View view = ((TextInputLayout) this.b).c.g;
				view.performClick();
				view.jumpDrawablesToCurrentState();
				return;
			}
		}
	}
}
