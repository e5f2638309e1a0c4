/*
 * Binds StoreMessageActivity's back ImageView into target.back and sends its clicks to
 * target.onClick(). unbind clears the field and the listener, and throws if it is called a second
 * time.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.tyjcustom.R;

public class StoreMessageActivity_ViewBinding<T extends StoreMessageActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public StoreMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener ignores repeated clicks that arrive before the first click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
