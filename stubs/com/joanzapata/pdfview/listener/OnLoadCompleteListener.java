/* Stand-in for the pdfview library's OnLoadCompleteListener: told the page count once the document is read. */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
