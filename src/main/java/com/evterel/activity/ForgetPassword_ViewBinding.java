/*
 * Connects ForgetPassword's eight error-message fields to views in the given source layout: for
 * each of phone, code, new password and repeated password, a TextView for the message and the
 * LinearLayout around it. The constructor looks up each view by id, requiring it to exist with the
 * stated type. unbind later clears those same fields, so the pair must be used once each, in that
 * order.
 */
package com.evterel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.tyjcustom.R;

public class ForgetPassword_ViewBinding<T extends ForgetPassword> implements Unbinder {
  protected T target;

  @UiThread
  public ForgetPassword_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name passed with each lookup is used to describe the failure when the view
    // is missing or of the wrong type.
    target.phoneErrorMess = Utils.findRequiredViewAsType(source, R.id.phone_error_mess, "field 'phoneErrorMess'", TextView.class);
    target.phoneError = Utils.findRequiredViewAsType(source, R.id.phone_error, "field 'phoneError'", LinearLayout.class);
    target.validateErrorMess = Utils.findRequiredViewAsType(source, R.id.validate_error_mess, "field 'validateErrorMess'", TextView.class);
    target.validateError = Utils.findRequiredViewAsType(source, R.id.validate_error, "field 'validateError'", LinearLayout.class);
    target.newpwdErrorMess = Utils.findRequiredViewAsType(source, R.id.newpwd_error_mess, "field 'newpwdErrorMess'", TextView.class);
    target.newpwdError = Utils.findRequiredViewAsType(source, R.id.newpwd_error, "field 'newpwdError'", LinearLayout.class);
    target.againpwdErrorMess = Utils.findRequiredViewAsType(source, R.id.againpwd_error_mess, "field 'againpwdErrorMess'", TextView.class);
    target.againpwdError = Utils.findRequiredViewAsType(source, R.id.againpwd_error, "field 'againpwdError'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call ends here with an exception rather
    // than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneErrorMess = null;
    target.phoneError = null;
    target.validateErrorMess = null;
    target.validateError = null;
    target.newpwdErrorMess = null;
    target.newpwdError = null;
    target.againpwdErrorMess = null;
    target.againpwdError = null;

    this.target = null;
  }
}
