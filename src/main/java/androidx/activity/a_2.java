/*
 * Stateless helper used through its single static instance a. One method builds a platform
 * BackEvent from touch position, progress and swipe edge. The others each read one of those values
 * back from a BackEvent after passing it to the argument check.
 */
package androidx.activity;

import android.window.BackEvent;

import checks.FontFactory;

public final class a_2 {
	public static final a_2 a = new a_2();

	public final BackEvent a(float touchX, float touchY, float progress, int swipeEdge) {
			return new BackEvent(touchX, touchY, progress, swipeEdge);
	}

	public final float b(BackEvent backEvent) {
		FontFactory.checkNotNullParameter(backEvent, "backEvent");
		return backEvent.getProgress();
	}

	public final int c(BackEvent backEvent) {
		FontFactory.checkNotNullParameter(backEvent, "backEvent");
		return backEvent.getSwipeEdge();
	}

	public final float d(BackEvent backEvent) {
		FontFactory.checkNotNullParameter(backEvent, "backEvent");
		return backEvent.getTouchX();
	}

	public final float e(BackEvent backEvent) {
		FontFactory.checkNotNullParameter(backEvent, "backEvent");
		return backEvent.getTouchY();
	}
}
