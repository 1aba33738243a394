/*
 * Starts the main entry activity from the application context, which requires
 * FLAG_ACTIVITY_NEW_TASK because that context is not an activity; the incoming intent is not read.
 */
package com.syrotro.tphone.jsPush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.PandoraEntryActivity;

/**
 * 通知点击处理：启动应用主界面
 */
public class MessageClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mainIntent = new Intent(this.getApplicationContext(),
                PandoraEntryActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().startActivity(mainIntent);
    }
}
