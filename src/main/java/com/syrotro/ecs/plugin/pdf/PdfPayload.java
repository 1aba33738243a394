/*
 * Holds the one value JS passes when asking for a PDF.
 */
package com.syrotro.ecs.plugin.pdf;

/**
 * JS传入的PDF参数：本地路径或http(s)链接
 */
public class PdfPayload {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
