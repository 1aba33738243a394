package com.syrotro.ecs.plugin.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PdfFavoritesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Forwards the viewer's favorites event to the page callback from the last openPDF call.
        PdfResult pdfResult = new PdfResult();
        pdfResult.setAction("favoritesAction");
        pdfResult.setCurrentPage(intent.getIntExtra("currentPage", 1));
        pdfResult.setPageCount(intent.getIntExtra("countPages", 1));
        PdfModule.sendMessage(pdfResult);
    }
}
