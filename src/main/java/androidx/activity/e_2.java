package androidx.activity;

import functions.Callback;

/**
 * A Callback whose invoke calls reportFullyDrawn on the stored activity and returns null.
 */
public final class e_2 implements Callback {
	public final ComponentActivity a;

	public e_2(androidx.fragment.app.FragmentActivity fragmentActivity) {
		this.a = fragmentActivity;
	}

	@Override
	public final Object invoke() {
		this.a.reportFullyDrawn();
		return null;
	}
}
