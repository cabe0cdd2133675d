// Stand-in for the Radaee PDF library: the page layout, used as a type only.
package com.radaee.view;

public class PDFLayout
{
}
