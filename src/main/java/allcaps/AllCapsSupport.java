package allcaps;

import android.widget.TextView;

/**
 * The all-caps setting of a text view: value is the setting asked for, state whether it is used.
 */
public final class AllCapsSupport {
    public final TextView textView;
    public boolean state = true;
    public boolean value;

    public AllCapsSupport(TextView textView) {
        this.textView = textView;
    }

    public final void setState(boolean enabled) {
        state = enabled;
        textView.setAllCaps(state && value);
    }

    public final void setValue(boolean enabled) {
        value = enabled;
        textView.setAllCaps(state && value);
    }
}
