package androidx.activity.result.contract;

import android.content.Intent;

/**
 * Stand-in for androidx's ActivityResultContract: turns the result code and data an activity
 * returned into the result its caller takes.
 */
public abstract class ActivityResultContract {
    public abstract Object parseResult(Intent data, int resultCode);
}
