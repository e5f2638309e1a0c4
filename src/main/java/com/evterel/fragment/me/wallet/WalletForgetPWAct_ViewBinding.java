/*
 * Binds views for WalletForgetPWAct. The constructor finds the required validate_error view in the
 * source and stores it as a TextView in the target's validateError field. unbind clears that field
 * and the target. A second unbind finds the target null and throws IllegalStateException.
 */
package com.evterel.fragment.me.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.tyjcustom.R;

public class WalletForgetPWAct_ViewBinding<T extends WalletForgetPWAct> implements Unbinder {
  protected T target;

  @UiThread
  public WalletForgetPWAct_ViewBinding(T target, View source) {
    this.target = target;

    target.validateError = Utils.findRequiredViewAsType(source, R.id.validate_error, "field 'validateError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.validateError = null;

    this.target = null;
  }
}
