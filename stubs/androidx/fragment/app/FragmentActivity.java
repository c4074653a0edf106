package androidx.fragment.app;

import androidx.activity.ComponentActivity;

/**
 * Stand-in for androidx's FragmentActivity, which is served only as an AAR: a ComponentActivity.
 */
public class FragmentActivity extends ComponentActivity {
}
