/*
 * Empty abstract Activity subclass that adds no fields or behaviour.
 */
package app.connection;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
