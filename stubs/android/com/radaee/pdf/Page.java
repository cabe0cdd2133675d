// Stand-in for the Radaee PDF library: a page and its annotations, used as types only.
package com.radaee.pdf;

public class Page
{
    public static class Annotation
    {
    }
}
