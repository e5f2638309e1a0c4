/*
 * Binds the five counter TextViews of StoreStatisticsActivity from a root view and later clears
 * them.
 */
package com.evterel.fragment.shoppingmall.activity.sell;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.tyjcustom.R;

public class StoreStatisticsActivity_ViewBinding<T extends StoreStatisticsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public StoreStatisticsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.orderNum = Utils.findRequiredViewAsType(source, R.id.order_num, "field 'orderNum'", TextView.class);
    target.collNumber = Utils.findRequiredViewAsType(source, R.id.coll_number, "field 'collNumber'", TextView.class);
    target.lookNum = Utils.findRequiredViewAsType(source, R.id.look_num, "field 'lookNum'", TextView.class);
    target.sellingNum = Utils.findRequiredViewAsType(source, R.id.selling_num, "field 'sellingNum'", TextView.class);
    target.selledNum = Utils.findRequiredViewAsType(source, R.id.selled_num, "field 'selledNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target was cleared at the end of the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNum = null;
    target.collNumber = null;
    target.lookNum = null;
    target.sellingNum = null;
    target.selledNum = null;

    this.target = null;
  }
}
