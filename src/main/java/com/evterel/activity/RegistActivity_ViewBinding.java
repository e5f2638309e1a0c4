/*
 * Connects a RegistActivity instance to the views of its inflated layout. The constructor finds
 * each required view by id in source, casts it and stores it in the target's fields, and routes
 * clicks on rightnoew_login to target.onClick(). unbind() reverses this: it clears every field,
 * detaches the click listener and drops the target, so it can succeed only once after
 * construction.
 */
package com.evterel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.tyjcustom.R;

public class RegistActivity_ViewBinding<T extends RegistActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind() can remove the click listener set on this view.
   */
  private View rightnoewLoginView;

  @UiThread
  public RegistActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView is used instead of findRequiredViewAsType because the untyped view serves
    // both the cast field and the listener. The description string is used in the error raised
    // when the id is absent.
    view = Utils.findRequiredView(source, R.id.rightnoew_login, "field 'rightnoewLogin' and method 'onClick'");
    target.rightnoewLogin = Utils.castView(view, R.id.rightnoew_login, "field 'rightnoewLogin'", TextView.class);
    rightnoewLoginView = view;
    // The debouncing listener suppresses repeated clicks that arrive in quick succession before
    // forwarding to target.onClick().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.validateError = Utils.findRequiredViewAsType(source, R.id.validate_error, "field 'validateError'", LinearLayout.class);
    target.validateRegist = Utils.findRequiredViewAsType(source, R.id.validate_regist, "field 'validateRegist'", LinearLayout.class);
    target.validateErrorPass = Utils.findRequiredViewAsType(source, R.id.validate_error_pass, "field 'validateErrorPass'", LinearLayout.class);
    target.validateRegistPass = Utils.findRequiredViewAsType(source, R.id.validate_regist_pass, "field 'validateRegistPass'", LinearLayout.class);
    target.validateErrorValidate = Utils.findRequiredViewAsType(source, R.id.validate_error_validate, "field 'validateErrorValidate'", LinearLayout.class);
    target.validateRegistValidate = Utils.findRequiredViewAsType(source, R.id.validate_regist_validate, "field 'validateRegistValidate'", LinearLayout.class);
    target.phoneErrorMess = Utils.findRequiredViewAsType(source, R.id.phone_error_mess, "field 'phoneErrorMess'", TextView.class);
    target.pwdError = Utils.findRequiredViewAsType(source, R.id.pwd_error, "field 'pwdError'", TextView.class);
    target.errorValidate = Utils.findRequiredViewAsType(source, R.id.error_validate, "field 'errorValidate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because target is set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rightnoewLogin = null;
    target.validateError = null;
    target.validateRegist = null;
    target.validateErrorPass = null;
    target.validateRegistPass = null;
    target.validateErrorValidate = null;
    target.validateRegistValidate = null;
    target.phoneErrorMess = null;
    target.pwdError = null;
    target.errorValidate = null;

    rightnoewLoginView.setOnClickListener(null);
    rightnoewLoginView = null;

    this.target = null;
  }
}
