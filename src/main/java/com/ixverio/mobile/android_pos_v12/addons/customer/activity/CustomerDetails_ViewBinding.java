/*
 * Connects each view field of a CustomerDetails to the view with the matching id, and clears them
 * again. The two-argument constructor looks up every field under the given root view. The
 * one-argument form uses the activity window's decor view as that root. unbind sets the fields
 * back to null and can run only once per binding.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixverio.mobile.android_pos_v12.R;

public class CustomerDetails_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it is null after unbind, which is how a second unbind is detected.
   */
  private CustomerDetails target;

  @UiThread
  public CustomerDetails_ViewBinding(CustomerDetails target) {
    // The decor view holds the whole window content, so any id placed by setContentView can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomerDetails_ViewBinding(CustomerDetails target, View source) {
    this.target = target;

    // Each lookup requires a view with that id to exist and to have the given type; the quoted
    // string names the field in the error raised otherwise. The field edInternalNotes is bound to
    // the id edIternalNotes.
    target.chIsComp = Utils.findRequiredViewAsType(source, R.id.chIsComp, "field 'chIsComp'", CheckBox.class);
    target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tvWebsite, "field 'tvWebsite'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvMoblie = Utils.findRequiredViewAsType(source, R.id.tvMoblie, "field 'tvMoblie'", TextView.class);
    target.tvStreet = Utils.findRequiredViewAsType(source, R.id.tvStreet, "field 'tvStreet'", TextView.class);
    target.tvStreet2 = Utils.findRequiredViewAsType(source, R.id.tvStreet2, "field 'tvStreet2'", TextView.class);
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tvCity, "field 'tvCity'", TextView.class);
    target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.tvInternalNote = Utils.findRequiredViewAsType(source, R.id.tvInternalNote, "field 'tvInternalNote'", TextView.class);
    target.customer_collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.customer_collapsing_toolbar, "field 'customer_collapsing_toolbar'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.user_image = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_image'", ImageView.class);
    target.customer_view_layout = Utils.findRequiredViewAsType(source, R.id.customer_view_layout, "field 'customer_view_layout'", LinearLayout.class);
    target.customer_edit_layout = Utils.findRequiredViewAsType(source, R.id.customer_edit_layout, "field 'customer_edit_layout'", LinearLayout.class);
    target.chIsComp2 = Utils.findRequiredViewAsType(source, R.id.chIsComp2, "field 'chIsComp2'", CheckBox.class);
    target.edName = Utils.findRequiredViewAsType(source, R.id.edName, "field 'edName'", EditText.class);
    target.edWebsite = Utils.findRequiredViewAsType(source, R.id.edWebsite, "field 'edWebsite'", EditText.class);
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    target.edPhone = Utils.findRequiredViewAsType(source, R.id.edPhone, "field 'edPhone'", EditText.class);
    target.edMobile = Utils.findRequiredViewAsType(source, R.id.edMobile, "field 'edMobile'", EditText.class);
    target.edStreet1 = Utils.findRequiredViewAsType(source, R.id.edStreet1, "field 'edStreet1'", EditText.class);
    target.edStreet2 = Utils.findRequiredViewAsType(source, R.id.edStreet2, "field 'edStreet2'", EditText.class);
    target.edCity = Utils.findRequiredViewAsType(source, R.id.edCity, "field 'edCity'", EditText.class);
    target.spCountry = Utils.findRequiredViewAsType(source, R.id.spCountry, "field 'spCountry'", Spinner.class);
    target.edInternalNotes = Utils.findRequiredViewAsType(source, R.id.edIternalNotes, "field 'edInternalNotes'", EditText.class);
    target.captureImage = Utils.findRequiredViewAsType(source, R.id.captureImage, "field 'captureImage'", FloatingActionButton.class);
    target.linear = Utils.findRequiredViewAsType(source, R.id.linear, "field 'linear'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDetails target = this.target;
    // A second call finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view field drops the activity's references to its views, so none of them is
    // used after unbinding.
    target.chIsComp = null;
    target.tvWebsite = null;
    target.tvEmail = null;
    target.tvPhone = null;
    target.tvMoblie = null;
    target.tvStreet = null;
    target.tvStreet2 = null;
    target.tvCity = null;
    target.tvCountry = null;
    target.tvInternalNote = null;
    target.customer_collapsing_toolbar = null;
    target.toolbar = null;
    target.user_image = null;
    target.customer_view_layout = null;
    target.customer_edit_layout = null;
    target.chIsComp2 = null;
    target.edName = null;
    target.edWebsite = null;
    target.edEmail = null;
    target.edPhone = null;
    target.edMobile = null;
    target.edStreet1 = null;
    target.edStreet2 = null;
    target.edCity = null;
    target.spCountry = null;
    target.edInternalNotes = null;
    target.captureImage = null;
    target.linear = null;
  }
}
