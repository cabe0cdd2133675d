// Stand-in for the Radaee PDF library: the viewer's controls, which add nothing here.
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController
{
    private final RelativeLayout parent;
    private final PDFLayoutView view;

    public PDFViewController(RelativeLayout parent, PDFLayoutView view)
    {
        this.parent = parent;
        this.view = view;
    }
}
