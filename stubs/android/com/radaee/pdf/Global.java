// Stand-in for the Radaee PDF library: settings and start-up, nothing to load.
package com.radaee.pdf;

import android.content.Context;

public final class Global
{
    public static boolean debug_mode;
    public static int def_view;

    private Global()
    {
    }

    public static boolean Init(Context context)
    {
        return true;
    }
}
