/*
 * Shows a bundled help PDF in a PDFView and picks the Chinese or English asset from a saved
 * language setting. As the reader pages through, the current page number is shown in a text view.
 * The PDFView reports page changes, load completion and drawn layers back to this activity, but
 * only page changes are acted on. The exit button plays a sound and closes the screen.
 */
package com.lanvifen.rxdrone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PdfActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener , OnDrawListener {
    @Bind(R.id.pdfView)
    PDFView pdfView;
    @Bind(R.id.text)
    TextView text;
    @Bind(R.id.img_exit)
    ImageButton exit;
    String pdfName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_help);
        ButterKnife.bind(this);
        String sysLanguage = AppUtils.getSysPreferredLanguage();
        int defaultValue;
        // The system language only sets the fallback: any value containing "zh" gives 0, otherwise
        // 1. A languageMode already stored in the "data" preferences overrides both.
        if (sysLanguage.contains("CN") || sysLanguage.contains("cn") || sysLanguage.contains("zh")) {
            defaultValue = 0;
        } else {
            defaultValue = 1;
        }
        SharedPreferences sp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        int languageMode = sp.getInt("languageMode", defaultValue);
        // Any stored value other than 0 selects the English file.
        if (languageMode == 0) {
            displayFromAssets("help.pdf");
        }else {
            displayFromAssets("help_en.pdf");
        }

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                PdfActivity.this.finish();
            }
        });
        Dbug.e("et","pdf");



    }

    /**
     * fileName is used as the parent directory of qcl.pdf. Only when jumpToFirstPage is true is
     * the name stored in pdfName and shown as the title.
     */
    private void display(String fileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage){
            pdfName = fileName;
            setTitle(fileName);
        }

        File file = new File(fileName,"qcl.pdf");

        pdfView.fromFile(file)
                .defaultPage(1)
                .onPageChange(this)

                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Written as page/pageCount, for example "3/12", from the values the PDFView reports.
        text.setText(page+"/"+pageCount);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }


    private void displayFromAssets(String assetFileName) {
        // Registers this activity for page, load and draw callbacks, starts on page 1, and enables
        // vertical swiping with the minimap hidden.
        pdfView.fromAsset(assetFileName)
                .defaultPage(1)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }

    /**
     * Uses the same settings as displayFromAssets, but opens a file and starts on page 6 instead
     * of page 1.
     */
    private void displayFromFile(File file) {
        pdfView.fromFile(file)
                .defaultPage(6)
                .onPageChange(this)
                .onLoad(this)
                .onDraw(this)
                .showMinimap(false)
                .swipeVertical(true)
                .enableSwipe(true)
                .load();
    }
}
