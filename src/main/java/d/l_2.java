package d;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's base activity with a toolbar as its action bar.
 */
public abstract class l_2 extends Activity {

    /**
     * Makes the toolbar this activity's action bar, so the options menu shows on it.
     */
    public void E(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
