/*
 * Typed binding for the reservation_webview_fragment layout, which exposes the layout's single
 * WebView as a field. Every inflate and bind overload ends in ViewDataBinding's inflateInternal or
 * bind with that layout id. The overloads without a component pass DataBindingUtil's default
 * component, and the deprecated ones take the component as a plain Object.
 */
package com.selvinia.resortapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selvinia.resortapp.R;

public abstract class ReservationWebviewFragmentBinding extends ViewDataBinding {
  /**
   * Assigned once, by the constructor, from the view that the concrete binding maps out of the
   * layout.
   */
  @NonNull
  public final WebView fragmentReservationWebviewWebview;

  protected ReservationWebviewFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView fragmentReservationWebviewWebview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fragmentReservationWebviewWebview = fragmentReservationWebviewWebview;
  }

  @NonNull
  public static ReservationWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, called with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as type Object.
   */
  @NonNull
  @Deprecated
  public static ReservationWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ReservationWebviewFragmentBinding>inflateInternal(inflater, R.layout.reservation_webview_fragment, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ReservationWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as type Object.
   */
  @NonNull
  @Deprecated
  public static ReservationWebviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller adds the returned root to a
    // view tree itself.
    return ViewDataBinding.<ReservationWebviewFragmentBinding>inflateInternal(inflater, R.layout.reservation_webview_fragment, null, false, bindingComponent);
  }

  public static ReservationWebviewFragmentBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes the DataBindingComponent as type Object.
   */
  @Deprecated
  public static ReservationWebviewFragmentBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Casts the ViewDataBinding that bind creates for this layout id to this type.
    return (ReservationWebviewFragmentBinding)bind(bindingComponent, view, R.layout.reservation_webview_fragment);
  }
}
