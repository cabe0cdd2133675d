// Host part: on a device a WebView takes the frame its parent lays out; Robolectric's WebView hands the frame to a
// provider that drops it, so the view keeps size 0. This keeps Robolectric's WebView shadow and stores the frame.
package com.selvinia.resortapp.host;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@Implements(WebView.class)
public class ShadowLaidOutWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = webView.getLeft() != left || webView.getTop() != top
                || webView.getRight() != right || webView.getBottom() != bottom;
        ReflectionHelpers.setField(View.class, webView, "mLeft", left);
        ReflectionHelpers.setField(View.class, webView, "mTop", top);
        ReflectionHelpers.setField(View.class, webView, "mRight", right);
        ReflectionHelpers.setField(View.class, webView, "mBottom", bottom);
        return changed;
    }
}
