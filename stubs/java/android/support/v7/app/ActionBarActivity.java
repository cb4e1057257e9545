/*
 * Stand-in for appcompat-v7's ActionBarActivity, which is served only as an AAR that Maven puts on
 * no class path, and whose AppCompat theme leaves getActionBar() null. The screens need only an
 * activity with the framework's action bar, so this is a plain android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
