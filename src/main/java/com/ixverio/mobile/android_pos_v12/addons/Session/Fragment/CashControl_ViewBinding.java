/*
 * Connects the five view fields of CashControl to the views with matching ids in the inflated
 * layout, and sets them back to null on unbind.
 */
package com.ixverio.mobile.android_pos_v12.addons.Session.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixverio.mobile.android_pos_v12.R;

public class CashControl_ViewBinding implements Unbinder {
  private CashControl target;

  @UiThread
  public CashControl_ViewBinding(CashControl target, View source) {
    this.target = target;

    // Each lookup needs the id to exist in the source view with the stated type. The quoted field
    // name identifies the field when it does not.
    target.edAmount = Utils.findRequiredViewAsType(source, R.id.edAmount, "field 'edAmount'", EditText.class);
    target.tvClosingBalance = Utils.findRequiredViewAsType(source, R.id.tvClosingBalance, "field 'tvClosingBalance'", TextView.class);
    target.tvTransaction = Utils.findRequiredViewAsType(source, R.id.tvTransaction, "field 'tvTransaction'", TextView.class);
    target.tvOpeningBalance = Utils.findRequiredViewAsType(source, R.id.tvOpeningBalance, "field 'tvOpeningBalance'", TextView.class);
    target.linearClosingBalance = Utils.findRequiredViewAsType(source, R.id.linearClosingBalance, "field 'linearClosingBalance'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashControl target = this.target;
    // Unbinding works only once, since target is cleared first. A second call throws, and after it
    // the dialog's view fields are all null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edAmount = null;
    target.tvClosingBalance = null;
    target.tvTransaction = null;
    target.tvOpeningBalance = null;
    target.linearClosingBalance = null;
  }
}
