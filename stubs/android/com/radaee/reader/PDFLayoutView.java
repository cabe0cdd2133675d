// Stand-in for the Radaee PDF library (no renderer): a light area with a white page once a document is open.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View
{
    public interface PDFLayoutListener
    {
        void OnPDFPageModified(int pageno);

        void OnPDFPageChanged(int pageno);

        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);

        void OnPDFBlankTapped();

        void OnPDFSelectEnd(String text);

        void OnPDFOpenURI(String uri);

        void OnPDFOpenJS(String js);

        void OnPDFOpenMovie(String path);

        void OnPDFOpenSound(int[] paras, String path);

        void OnPDFOpenAttachment(String path);

        void OnPDFOpen3D(String path);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        boolean OnPDFDoubleTapped(PDFLayout layout, float x, float y);

        void onPDFPageRendered(int pageno);

        void onPDFCacheRendered(int pageno);

        void onPDFSearchFinished(boolean found);
    }

    private final Paint pagePaint = new Paint();
    private Document document;
    private PDFLayoutListener listener;

    public PDFLayoutView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(0xFFDDDDDD);
        pagePaint.setColor(Color.WHITE);
    }

    /**
     * Only keeps the document and the listener, and nothing here ever calls the listener; the
     * Radaee view lays out and renders the pages and reports to it.
     */
    public void PDFOpen(Document document, PDFLayoutListener listener)
    {
        this.document = document;
        this.listener = listener;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (document != null)
        {
            // One white box inset by a twentieth of the width on every side (54 px on a 1080 px
            // wide view) stands for all the rendered pages.
            int margin = getWidth() / 20;
            canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, pagePaint);
        }
    }
}
