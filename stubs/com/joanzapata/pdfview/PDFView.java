/*
 * Stand-in for the pdfview library's PDFView (com.joanzapata.pdfview, not served by any registry).
 * It reads the document from an asset or a file and takes the page count from the page tree
 * (the largest /Count of a /Type /Pages object, so plain, uncompressed PDFs only). It shows one
 * page at a time as a blank sheet with "page / count" on it, reports the count to the load
 * listener and the page (from 1) to the page listener, and turns pages on a swipe. It does not
 * render the page contents.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern OBJ = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int page;
    private OnPageChangeListener pageListener;
    private OnDrawListener drawListener;
    private boolean vertical;
    private boolean swipe = true;
    private float downX, downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(final String name) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return getContext().getAssets().open(name);
            }
        });
    }

    public Configurator fromFile(final File file) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        });
    }

    /** Shows page p (from 1), kept within the document. */
    private void jumpTo(int p) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(1, Math.min(p, pageCount));
        if (pageListener != null) {
            pageListener.onPageChanged(page, pageCount);
        }
        invalidate();
    }

    private static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        int count = 0;
        Matcher obj = OBJ.matcher(text);
        while (obj.find()) {
            String body = obj.group(1);
            Matcher c = COUNT.matcher(body);
            if (PAGES.matcher(body).find() && c.find()) {
                count = Math.max(count, Integer.parseInt(c.group(1)));
            }
        }
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0) {
            return;
        }
        float w = getWidth(), h = getHeight();
        paint.setColor(Color.WHITE);
        canvas.drawRect(w * 0.05f, h * 0.05f, w * 0.95f, h * 0.95f, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(h / 10);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(page + " / " + pageCount, w / 2, h / 2, paint);
        if (drawListener != null) {
            drawListener.onLayerDrawn(canvas, w * 0.9f, h * 0.9f, page);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        // Only a drag that starts and ends a gesture is read here, to turn pages. The library's
        // own view also zooms on a pinch, which this stub ignores while still consuming the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float d = vertical ? event.getY() - downY : event.getX() - downX;
            // A drag of a fifth of the view turns the page: towards the start moves forward.
            float min = (vertical ? getHeight() : getWidth()) / 5f;
            if (d < -min) {
                jumpTo(page + 1);
            } else if (d > min) {
                jumpTo(page - 1);
            }
        }
        return true;
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private OnDrawListener onDraw;
        private boolean swipeVertical;
        private boolean enableSwipe = true;

        private Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int p) {
            defaultPage = p;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener l) {
            onPageChange = l;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener l) {
            onLoad = l;
            return this;
        }

        public Configurator onDraw(OnDrawListener l) {
            onDraw = l;
            return this;
        }

        /** There is no minimap here; the flag is accepted and ignored. */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean v) {
            swipeVertical = v;
            return this;
        }

        public Configurator enableSwipe(boolean e) {
            enableSwipe = e;
            return this;
        }

        /** Reads the document; a file that cannot be read leaves the view empty. */
        public void load() {
            // The stub reads and counts the whole document on the calling thread, so loadComplete
            // has already run when load returns. The library's own view decodes the document in a
            // background task and reports loadComplete later.
            pageListener = onPageChange;
            drawListener = onDraw;
            vertical = swipeVertical;
            swipe = enableSwipe;
            byte[] data;
            try (InputStream in = source.open()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } catch (IOException e) {
                Log.e("PDFView", "cannot read the document", e);
                pageCount = 0;
                invalidate();
                return;
            }
            pageCount = countPages(data);
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
            jumpTo(defaultPage);
        }
    }
}
