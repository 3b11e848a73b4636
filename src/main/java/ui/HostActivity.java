/*
 * The activity that hosts the app's screen.
 */
package ui;

import android.app.Activity;

public final class HostActivity extends Activity {
}
