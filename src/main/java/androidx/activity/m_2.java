/*
 * An Executor that ties one pending task to the activity's decor view drawing. execute stores the
 * task; onDraw runs it and clears it, and d_2 code 1 runs the same stored task from an animation
 * post. After a draw that ran a task, if q_2's flag b is true, or on a draw with no task once the
 * deadline has passed, it posts itself, and run then removes this draw listener.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

// Runs a task on the next drawn frame and stops listening once drawing is reported or after ten seconds
public final class m_2 implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
	public final ComponentActivity d;
	public final long a;
	public Runnable b;
	public boolean c;

	public m_2(androidx.fragment.app.FragmentActivity fragmentActivity) {
		this.d = fragmentActivity;
		// The deadline is ten seconds after construction; only onDraw calls with no pending task
		// check it.
		this.a = SystemClock.uptimeMillis() + 10000L;
		this.c = false;
	}

	@Override
	public final void execute(Runnable runnable) {
		this.b = runnable;
		View decorView = this.d.getWindow().getDecorView();
		// While c is false the task is posted for the next animation frame through d_2 code 1.
		// Otherwise a redraw is forced, using postInvalidate when called off the main thread,
		// where invalidate must not be used.
		if (!this.c) {
			decorView.postOnAnimation(new d_2(1, this));
		} else if (Looper.myLooper() == Looper.getMainLooper()) {
			decorView.invalidate();
		} else {
			decorView.postInvalidate();
		}
	}

	@Override
	public final void onDraw() {
		Runnable runnable = this.b;
		if (runnable != null) {
			runnable.run();
			// The task is cleared after it runs, so each stored task runs at most once here.
			this.b = null;
			q_2 reporter = this.d.i;
			boolean reported;
			// q_2's flag b is read under its lock a; false keeps the listener attached for later
			// tasks.
			synchronized (reporter.a) {
				reported = reporter.b;
			}
			if (reported) {
				this.c = false;
				this.d.getWindow().getDecorView().post(this);
			}
		} else if (SystemClock.uptimeMillis() > this.a) {
			this.c = false;
			this.d.getWindow().getDecorView().post(this);
		}
	}

	@Override
	public final void run() {
		this.d.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
	}
}
