/*
 * Lists what a screen offers the connection: its context, finishing, taking message bundles, and
 * toolbar title, subtitle, progress and state.
 */
package app.connection;

import android.content.Context;
import android.os.Bundle;

public interface ActivityView extends QuitListener {

    Context getContext();

    void finishActivity();

    boolean processBundle(Bundle b);

    void refreshState(boolean pendingAck, boolean isPersistent) ;

    void showProgress(boolean show);

    void setSubtitle(String msg);

    void setTitle(String msg);
}
