/*
 * Copies the four values of a platform BackEvent into public final fields, reading each one
 * through the shared a_2 instance, so callers can keep touch position, progress and swipe edge
 * without holding the BackEvent itself; toString prints all four.
 */
package androidx.activity;

import android.window.BackEvent;

import checks.FontFactory;

public final class BackEventCompat {
	public final float progress;
	public final int swipeEdge;
	public final float touchX;
	public final float touchY;

	public BackEventCompat(BackEvent backEvent) {
		FontFactory.checkNotNullParameter(backEvent, "backEvent");
		a_2 helper = a_2.a;
		float touchX = helper.d(backEvent);
		float touchY = helper.e(backEvent);
		float progress = helper.b(backEvent);
		int swipeEdge = helper.c(backEvent);
		this.touchX = touchX;
		this.touchY = touchY;
		this.progress = progress;
		this.swipeEdge = swipeEdge;
	}

	@Override
	public final String toString() {
		return "BackEventCompat{touchX=" + touchX + ", touchY=" + touchY + ", progress=" + progress + ", swipeEdge=" + swipeEdge + "}";
	}
}
