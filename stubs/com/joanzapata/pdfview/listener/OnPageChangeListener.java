/* Stand-in for the pdfview library's OnPageChangeListener: told the page shown (from 1) and the page count. */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
