/*
 * Opens a PDF from a URL passed in the intent and shows it in the Radaee reader view. onCreate
 * sets up the library, then reads the document over HTTP on a worker thread and goes back to the
 * UI thread, where status 0 attaches the document to the layout view and a controller, and any
 * other status shows a message and finishes. The opening flag decides who releases the document
 * and stream: onDestroy when no read is running, otherwise the worker's UI callback once it sees
 * the activity destroyed. The menu offers back and sharing the URL, and tapped links open through
 * a chooser.
 */
package com.selvinia.resortapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvinia.resortapp.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.PDFHttpStream;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PdfReaderActivity extends AppCompatActivity implements PDFLayoutView.PDFLayoutListener {
    /**
     * Intent extra key for the PDF URL; without it the activity shows only its layout and action
     * bar and starts no download.
     */
    public static final String URL_EXTRA_KEY = "URL_EXTRA_KEY";

    private String url;

    private RelativeLayout relativeLayout;
    private PDFLayoutView pdfLayoutView;
    private PDFViewController pdfViewController;

    private PDFHttpStream pdfHttpStream;
    private Document document;
    // True while the worker thread reads the document; until then the worker owns it.
    private boolean opening;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The library is set up before setContentView inflates the PDFLayoutView.
        Global.Init(this);
        Global.debug_mode = false;
        Global.def_view = 0;

        setContentView(R.layout.pdf_reader_activity);

        relativeLayout = (RelativeLayout) findViewById(R.id.pdf_reader_activity_relative_layout);
        pdfLayoutView = (PDFLayoutView) findViewById(R.id.pdf_reader_activity_pdf_layout_view);

        Intent intent = getIntent();

        if (intent.hasExtra(URL_EXTRA_KEY)) {
            url = intent.getStringExtra(URL_EXTRA_KEY);
        }

        // hide actionbar icon
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(null);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        if (url == null) {
            return;
        }

        // Both objects exist before the thread starts, so releaseDocument finds them even when the
        // read has not finished.
        pdfHttpStream = new PDFHttpStream();
        document = new Document();
        // The network may not be used on the main thread, so the stream is opened and read on a
        // worker thread; the result is handled back on the main thread.
        opening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                pdfHttpStream.open(url);
                // The int status from OpenStream is handled on the UI thread, because the views
                // may only be touched there.
                final int openDocumentStatus = document.OpenStream(pdfHttpStream, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        opening = false;
                        // A reader left while the document was read shows nothing; the document
                        // is released now that the worker is done with it.
                        if (isDestroyed()) {
                            releaseDocument();
                            return;
                        }
                        // Status 0 is success; each known failing status maps to its own message,
                        // and any other value falls to the default message.
                        switch (openDocumentStatus) {
                            case 0:
                                pdfLayoutView.PDFOpen(document, PdfReaderActivity.this);
                                // The controller wraps the same relative layout and layout view
                                // that PDFOpen has just filled.
                                pdfViewController = new PDFViewController(relativeLayout, pdfLayoutView);
                                break;
                            case -1:
                                onFail("Open Failed: Invalid Password");
                                break;
                            case -2:
                                onFail("Open Failed: Unknown Encryption");
                                break;
                            case -3:
                                onFail("Open Failed: Damaged or Invalid PDF file");
                                break;
                            case -10:
                                onFail("Open Failed: Access denied or Invalid path");
                                break;
                            default:
                                onFail("Open Failed: Unknown Error");
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A document still being read is released by the worker's result instead.
        if (!opening) {
            // While the worker is still reading, the document stays open here; the worker's
            // callback sees isDestroyed and releases it afterwards.
            releaseDocument();
        }
        super.onDestroy();
    }

    /** Releases the document and its stream, also after a failed open. */
    private void releaseDocument() {
        // document is null after onFail, so this branch is then skipped while the stream is still
        // closed.
        if (document != null) {
            document.Close();
        }
        if (pdfHttpStream != null) {
            pdfHttpStream.close();
        }
    }

    /**
     * Runs on the UI thread after opening has been cleared; finish leads to onDestroy, whose
     * releaseDocument finds document null and closes only the stream.
     */
    private void onFail(String message) {
        document.Close();
        document = null;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_reader_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_action_share:
                // Shares the URL as plain text, not the downloaded file; with no URL the item is
                // still consumed and nothing happens.
                if (url != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.optionsmenu_share_dialog_title)));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y) {
        return false;
    }

    @Override
    public void OnPDFOpenAttachment(String path) {
    }

    @Override
    public void OnPDFOpenSound(int[] paras, String path) {
    }

    @Override
    public void OnPDFOpenMovie(String path) {
    }

    @Override
    public void OnPDFOpen3D(String path) {
    }

    @Override
    public void OnPDFOpenJS(String script) {
    }

    @Override
    public void OnPDFOpenURI(String uri) {
        Uri u = Uri.parse(uri);
        if (u == null) return;
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(u);
        // The chooser lets the user pick the app that opens the link instead of sending it
        // straight to a default handler.
        startActivity(Intent.createChooser(it, null));
    }

    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annotation) {
    }

    @Override
    public void OnPDFBlankTapped() {
    }

    @Override
    public void onPDFPageRendered(int pageno) {

    }

    @Override
    public void onPDFCacheRendered(int pageno) {

    }

    @Override
    public void OnPDFPageModified(int pageno) {
    }

    @Override
    public void onPDFSearchFinished(boolean found) {
    }

    @Override
    public void OnPDFSelectEnd(String text) {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFPageChanged(int pageno) {

    }
}
