// Stand-in for the uni-app runtime's launcher activity.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
