/*
 * A Runnable that builds a Toast for text and passes it, with duration, to target.showToast. Mode
 * 0 does not parse: it only looks the exact text up in TextParser.textCache. On a hit, it colours
 * the spans, sets an opaque background, centres the text and applies the accent colour to the
 * first TextView in the view. On a miss, it shows the text plain. Mode 1 always shows a short
 * plain toast with duration 3.
 */
package app.connection2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

public final class ToastTask implements Runnable {
    public final int mode; // 0 = styled toast, 1 = plain toast
    public final pfodAppStateService service;
    public final ConnectionData target;
    public final String text;
    /**
     * Passed unchanged to target.showToast, separately from the LENGTH constant given to
     * Toast.makeText.
     */
    public final int duration;

    public ToastTask(pfodAppStateService svc, String text, ConnectionData target, int showDurationSec) {
        this.mode = 0;
        this.service = svc;
        this.text = text;
        this.target = target;
        this.duration = showDurationSec;
    }

    public ToastTask(pfodAppStateService svc, ConnectionData target, String string) {
        this.mode = 1;
        this.service = svc;
        this.target = target;
        this.text = string;
        // Plain toasts always pass a duration of 3.
        this.duration = 3;
    }

    @Override
    public void run() {
        Toast toast;
        TextView textView = null;
        switch (mode) {
            case 0:
                ArrowState spannableToast;
                // Uses the same lock TextParser holds while writing textCache.
                synchronized (TextParser.textCacheLock) {
                    spannableToast = (ArrowState) TextParser.textCache.get(text);
                }
                if (spannableToast != null) {
                    int bgColor = spannableToast.getColor();
                    // The parsed colour is used only when the markup set one; otherwise the
                    // background falls back to the highlight default.
                    if (!spannableToast.hasColor) {
                        bgColor = ColorDefaults.highlightColor.rgb;
                    }
                    toast = Toast.makeText(service.application.getApplicationContext(), TextStyleState.applyColorToSpans(spannableToast.getText(), bgColor), Toast.LENGTH_LONG);
                    View v = toast.getView();
                    // Searches for the first TextView child so its text colour can be set; if
                    // there is none, the text colour is left as it is.
                    if (v instanceof LinearLayout) {
                        ViewGroup linLayout = (LinearLayout) v;
                        int count = linLayout.getChildCount();
                        for (int l = 0; l < count; l++) {
                            v = linLayout.getChildAt(l);
                            if (v instanceof TextView) {
                                textView = (TextView) v;
                                break;
                            }
                        }
                    }
                    // ORing in 0xff000000 forces full alpha, so 0x00336699 becomes 0xff336699.
                    toast.getView().setBackgroundColor((bgColor | 0xff000000));
                    toast.getView().setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    if (textView != null) {
                        textView.setTextColor((ColorDefaults.accentColor.rgb 
                                | 0xff000000));
                    }
                } else {
                    toast = Toast.makeText(service.application.getApplicationContext(), text, Toast.LENGTH_LONG);
                }

                target.showToast(toast, duration);
                break;
            // Covers mode 1 and any other value.
            default:
                toast = Toast.makeText(service.application.getApplicationContext(), text, Toast.LENGTH_SHORT);
                target.showToast(toast, duration);
        }
    }
}
