// Stand-in for the uni-app runtime's main activity, which hosts the pages.
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
}
