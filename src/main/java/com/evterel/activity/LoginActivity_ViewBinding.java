/*
 * Connects LoginActivity's six validation views, three message TextViews and their LinearLayout
 * containers, to views in the given source layout by id. The constructor looks up each view,
 * requiring it to exist with the stated type. unbind nulls the same fields and then drops target,
 * so it can run only once.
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

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.photoError = Utils.findRequiredViewAsType(source, R.id.photo_error, "field 'photoError'", TextView.class);
    target.validatePhoto = Utils.findRequiredViewAsType(source, R.id.validate_photo, "field 'validatePhoto'", LinearLayout.class);
    target.passError = Utils.findRequiredViewAsType(source, R.id.pass_error, "field 'passError'", TextView.class);
    target.validatePass = Utils.findRequiredViewAsType(source, R.id.validate_pass, "field 'validatePass'", LinearLayout.class);
    target.validateError = Utils.findRequiredViewAsType(source, R.id.validate_error, "field 'validateError'", TextView.class);
    target.validateValidata = Utils.findRequiredViewAsType(source, R.id.validate_validata, "field 'validateValidata'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reaching this with a null target means unbind already ran, and it fails with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoError = null;
    target.validatePhoto = null;
    target.passError = null;
    target.validatePass = null;
    target.validateError = null;
    target.validateValidata = null;

    this.target = null;
  }
}
