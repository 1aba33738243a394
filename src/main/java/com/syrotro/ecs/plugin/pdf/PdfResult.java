/*
 * Carries what the reader reports back to JS: an action label plus a current page and a page
 * count. Both counts are plain ints, so they read 0 until something sets them.
 */
package com.syrotro.ecs.plugin.pdf;

/**
 * 回调给JS的阅读器结果
 */
public class PdfResult {
    private String action;
    private int currentPage;
    private int pageCount;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
