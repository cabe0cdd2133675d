package com.selvinia.resortapp.utilities;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;

/**
 * Applies a font from assets/fonts/, given by its file name (e.g. Helper.latoBoldTypefaceName()).
 * Each font is loaded once and then taken from the cache.
 */
public class MyTypefaceSpan extends MetricAffectingSpan
{
    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap<String, Typeface>();

    private final Typeface typeface;

    public MyTypefaceSpan(Context context, String typefaceName)
    {
        synchronized (TYPEFACE_CACHE)
        {
            Typeface cached = TYPEFACE_CACHE.get(typefaceName);
            if (cached == null)
            {
                cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + typefaceName);
                TYPEFACE_CACHE.put(typefaceName, cached);
            }
            typeface = cached;
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        apply(paint);
    }

    private void apply(TextPaint paint)
    {
        paint.setTypeface(typeface);
        // Subpixel positioning keeps the custom font's spacing even.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
