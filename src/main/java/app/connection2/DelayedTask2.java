/*
 * Runs one of two deferred jobs, picked by kind. Kind 0 plays the connection's selected ringtone
 * up to count times. Any other kind takes an m_2 target and passes count to v0 on the l field of
 * its Z view, unless that view's u flag is set.
 */
package app.connection2;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.m_2;

import y0.o0_2;

public final class DelayedTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public final int count;

    public DelayedTask2(final int count, final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
        this.count = count;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    for (int i = 0; i < this.count; i++) {
                        // The flag is checked before each play, so a stop ends the loop between
                        // plays. The selection is read under the settings monitor each time, so a
                        // change applies to the next play.
                        if (((DeviceConnection) this.target).soundStopped) {
                            return;
                        }
                        ConnectionData settings = ((DeviceConnection) this.target).deviceSettings;
                        String last;
                        synchronized (settings) {
                            last = settings.soundSelection;
                        }
                        ((DeviceConnection) this.target).playRingtone(last);
                    }
                } catch (final Throwable t) {
                    return;
                }
                break;
            default:
                m_2 picker = (m_2)target;
                int count = this.count;
                RecyclerView view = picker.Z;
                if (!view.u) {
                    o0_2 layoutManager = view.l;
                    // When l is null, only an error is logged.
                    if (layoutManager == null) {
                        Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                    } else {
                        layoutManager.v0(view, count);
                    }
                }
                break;
        }
    }
}
