/*
 * Bare activity whose creation only runs the superclass setup, with no layout or other behaviour.
 */
package com.syrotro.tphone.jg;

import android.app.Activity;
import android.os.Bundle;

public class JGActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
