/*
 * Maps string keys to random request codes and routes activity results to the callback registered
 * for each key. b registers a key and assigns it a code the first time. It stores the callback
 * with its contract, hands over any result already waiting in f or in Bundle g, and returns a
 * launcher tied to this object. a finds the key for a request code and then either parses and
 * delivers the result at once or keeps it in g until the key is registered.
 */
package androidx.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.b0_2;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.HashMap;

public final class h_2 {
	/**
	 * Request code to key; b keeps this map and the key-to-code map in step, so every code maps
	 * back to exactly one key.
	 */
	public final HashMap a = new HashMap();
	public final HashMap b = new HashMap();
	public final HashMap c = new HashMap();
	/**
	 * Only keys in d get immediate delivery in a, and a removes each key once its result is
	 * delivered.
	 */
	public ArrayList d = new ArrayList();
	public final transient HashMap e = new HashMap();
	public final HashMap f = new HashMap();
	/**
	 * Raw results saved as parcelables until b registers their key; b removes each entry as it
	 * delivers it.
	 */
	public final Bundle g = new Bundle();
	
	// Returns true when the request code belongs to a registered key; the result is delivered or kept for later
	public final boolean a(int requestCode, int resultCode, Intent data) {
		String key = (String) this.a.get(Integer.valueOf(requestCode));
		if (key == null) {
			return false;
		}
		androidx.activity.result.e_2 registration = (androidx.activity.result.e_2) this.e.get(key);
		androidx.activity.result.c_2 callback;
		// The result is kept instead of delivered when there is no registration, the registration
		// has no callback, or the key is not in d; any entry for the key in f is dropped first.
		if (registration == null || (callback = registration.a) == null || !this.d.contains(key)) {
			this.f.remove(key);
			androidx.activity.result.b_2 pending = new androidx.activity.result.b_2(data, resultCode);
			this.g.putParcelable(key, pending);
		} else {
			Object result = registration.b.parseResult(data, resultCode);
			((b0_2) callback).b(result);
			this.d.remove(key);
		}
		return true;
	}
	
	public final androidx.activity.result.d_2 b(String key, ActivityResultContract handler, b0_2 callback) {
    HashMap keyToCode = this.b;
    if (((Integer) keyToCode.get(key)) == null) {
        randomness.RandomSource.instance.getClass();
        // Masking makes the value non-negative and the modulo keeps it below Integer.MAX_VALUE -
        // 65535, so adding 65536 cannot overflow: a raw 0x7FFFFFFF gives 65535, hence request code
        // 131071.
        int seed = (randomness.RandomSource.generator.nextInt() & 0x7FFFFFFF) % (Integer.MAX_VALUE - 65535);
        HashMap codeToKey;
        // Request codes start above 0xFFFF and must not collide with existing ones
        while (true) {
            int requestCode = seed + 65536;
            codeToKey = this.a;
            // On a collision a new random seed is drawn and the check runs again until a free code
            // is found.
            if (!codeToKey.containsKey(Integer.valueOf(requestCode))) {
                codeToKey.put(Integer.valueOf(requestCode), key);
                keyToCode.put(key, Integer.valueOf(requestCode));
                break;
            }
            randomness.RandomSource.instance.getClass();
            seed = (randomness.RandomSource.generator.nextInt() & 0x7FFFFFFF) % (Integer.MAX_VALUE - 65535);
        }
    }
    // Registering a key again replaces its callback and contract but keeps the request code
    // assigned the first time.
    this.e.put(key, new androidx.activity.result.e_2(callback, handler));
    HashMap pending = this.f;
    if (pending.containsKey(key)) {
        Object pendingResult = pending.get(key);
        pending.remove(key);
        callback.b(pendingResult);
    }
    Bundle saved = this.g;
    androidx.activity.result.b_2 parcelable = (androidx.activity.result.b_2) saved.getParcelable(key);
    if (parcelable != null) {
        saved.remove(key);
        // A saved raw result is parsed with the contract passed to this call, not the one
        // registered when the result arrived.
        callback.b(handler.parseResult(parcelable.b, parcelable.a));
    }
    androidx.activity.result.d_2 launcher = new androidx.activity.result.d_2();
    launcher.c = this;
    launcher.a = key;
    launcher.b = handler;
    return launcher;
}
}
