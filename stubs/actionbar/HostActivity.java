package actionbar;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for appcompat's toolbar action bar: the toolbar's menu, filled by the window callback.
 */
public class HostActivity {
    public final Toolbar toolbar;
    public final Window.Callback windowCallback;

    public HostActivity(Toolbar toolbar, Window.Callback windowCallback) {
        this.toolbar = toolbar;
        this.windowCallback = windowCallback;
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }
}
