/*
 * Passes a camera preview frame to a handler as a message that carries the preview resolution and
 * the raw bytes. The handler and messageWhat must be set before frames arrive, and every frame
 * that comes while either the handler or the resolution is missing is only logged.
 */
package app.fragment;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

public final class CameraPreviewCallback implements Camera.PreviewCallback {
    public final androidx.activity.result.d_2 holder;
    public int messageWhat;
    public Handler handler;

    public CameraPreviewCallback(androidx.activity.result.d_2 holder) {
        this.holder = holder;
    }

    @Override
    public final void onPreviewFrame(byte[] bytes, Camera camera) {
        Point resolution = (Point) holder.c;
        Handler h = handler;
        if (resolution == null || h == null) {
            Log.d("d", "Got preview callback, but no handler or resolution available");
        } else {
            // arg1 carries the resolution's x, arg2 its y, and obj the frame bytes, and
            // messageWhat supplies the what code.
            h.obtainMessage(messageWhat, resolution.x, resolution.y, bytes).sendToTarget();
            // The handler receives a single frame only
            h = null;
            handler = h;
        }
    }
}
