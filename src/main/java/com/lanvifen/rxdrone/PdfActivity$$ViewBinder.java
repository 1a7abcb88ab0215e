/*
 * When ButterKnife.bind runs, this looks up PdfActivity's three views by resource id, fails with
 * the named field if any view is missing, and casts each view into the target's field. unbind sets
 * the same three fields back to null.
 */
package com.lanvifen.rxdrone;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;

public class PdfActivity$$ViewBinder<T extends PdfActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pdfView, "field 'pdfView'");
    target.pdfView = finder.castView(view, R.id.pdfView, "field 'pdfView'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.img_exit, "field 'exit'");
    target.exit = finder.castView(view, R.id.img_exit, "field 'exit'");
  }

  @Override public void unbind(T target) {
    target.pdfView = null;
    target.text = null;
    target.exit = null;
  }
}
