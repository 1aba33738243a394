package com.syrotro.ecs.plugin.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PdfFavoritesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards a fixed string to the page callback from the last openPDF call. The broadcast's
        // own extras are not read.
        PdfModule.sendMessage("xxxxxxxxxxxxxxxxxxx");
    }
}
