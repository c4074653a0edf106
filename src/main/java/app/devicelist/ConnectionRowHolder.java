package app.devicelist;

import android.widget.TextView;

/**
 * The views of one connection_row, kept in the row view's tag.
 */
public final class ConnectionRowHolder {
    public final TextView text;
    public final TextView line;

    public ConnectionRowHolder(TextView text, TextView line) {
        this.text = text;
        this.line = line;
    }
}
