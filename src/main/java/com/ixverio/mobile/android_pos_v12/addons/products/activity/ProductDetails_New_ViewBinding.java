/*
 * Connects each annotated view field of ProductDetails_New to the view with the same id in its
 * layout, and clears those fields again on unbind. ButterKnife.bind in the activity's onCreate
 * creates this binding. The one-argument constructor searches the window's decor view, so the
 * content layout must already be set. Each lookup requires the view to exist with the declared
 * type, so a renamed id or a changed widget type in the layout fails at bind time rather than
 * later.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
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

public class ProductDetails_New_ViewBinding implements Unbinder {
    /**
     * This is null after unbind, which is how a second unbind is detected.
     */
    private ProductDetails_New target;

    @UiThread
    public ProductDetails_New_ViewBinding(ProductDetails_New target) {
        // Uses the whole window as the search root, which includes the layout set by
        // setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ProductDetails_New_ViewBinding(ProductDetails_New target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is of another class, and
        // the quoted field name goes into that message. Assignment order does not matter, since
        // each lookup is independent.
        target.customer_collapsing_toolbar = Utils.findRequiredViewAsType(source, R.id.customer_collapsing_toolbar, "field 'customer_collapsing_toolbar'", CollapsingToolbarLayout.class);
        target.user_image = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_image'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvInternalRef = Utils.findRequiredViewAsType(source, R.id.tvInternalRef, "field 'tvInternalRef'", TextView.class);
        target.tvSalePrice = Utils.findRequiredViewAsType(source, R.id.tvSalePrice, "field 'tvSalePrice'", TextView.class);
        target.tvBarcode = Utils.findRequiredViewAsType(source, R.id.tvBarcode, "field 'tvBarcode'", TextView.class);
        target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
        target.tvPosCateg = Utils.findRequiredViewAsType(source, R.id.tvPosCateg, "field 'tvPosCateg'", TextView.class);
        target.chAvailPos = Utils.findRequiredViewAsType(source, R.id.chAvailPos, "field 'chAvailPos'", CheckBox.class);
        target.spPosCateg = Utils.findRequiredViewAsType(source, R.id.spPosCateg, "field 'spPosCateg'", Spinner.class);
        target.customer_edit_layout = Utils.findRequiredViewAsType(source, R.id.customer_edit_layout, "field 'customer_edit_layout'", LinearLayout.class);
        target.customer_view_layout = Utils.findRequiredViewAsType(source, R.id.customer_view_layout, "field 'customer_view_layout'", LinearLayout.class);
        target.edInternalRef = Utils.findRequiredViewAsType(source, R.id.edInternalRef, "field 'edInternalRef'", EditText.class);
        target.edSalePrice = Utils.findRequiredViewAsType(source, R.id.edSalePrice, "field 'edSalePrice'", EditText.class);
        target.edBarcode = Utils.findRequiredViewAsType(source, R.id.edBarcode, "field 'edBarcode'", EditText.class);
        target.spCategory = Utils.findRequiredViewAsType(source, R.id.spCategory, "field 'spCategory'", Spinner.class);
        target.chAvailPos2 = Utils.findRequiredViewAsType(source, R.id.chAvailPos2, "field 'chAvailPos2'", CheckBox.class);
        target.tvAvailebleQty = Utils.findRequiredViewAsType(source, R.id.tvAvailebleQty, "field 'tvAvailebleQty'", TextView.class);
        target.spProductType = Utils.findRequiredViewAsType(source, R.id.spProductType, "field 'spProductType'", Spinner.class);
        target.tvProductType = Utils.findRequiredViewAsType(source, R.id.tvProductType, "field 'tvProductType'", TextView.class);
        // captureImage is the button that onCreate uses to open the camera helper's picker.
        target.captureImage = Utils.findRequiredViewAsType(source, R.id.captureImage, "field 'captureImage'", FloatingActionButton.class);
        target.edProductName = Utils.findRequiredViewAsType(source, R.id.edProductName, "field 'edProductName'", EditText.class);
        target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared before the fields so the binding cannot be reused; a second call
        // to unbind throws IllegalStateException.
        ProductDetails_New target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views, so any later use of
        // them in the activity throws NullPointerException.
        target.customer_collapsing_toolbar = null;
        target.user_image = null;
        target.toolbar = null;
        target.tvInternalRef = null;
        target.tvSalePrice = null;
        target.tvBarcode = null;
        target.tvCategory = null;
        target.tvPosCateg = null;
        target.chAvailPos = null;
        target.spPosCateg = null;
        target.customer_edit_layout = null;
        target.customer_view_layout = null;
        target.edInternalRef = null;
        target.edSalePrice = null;
        target.edBarcode = null;
        target.spCategory = null;
        target.chAvailPos2 = null;
        target.tvAvailebleQty = null;
        target.spProductType = null;
        target.tvProductType = null;
        target.captureImage = null;
        target.edProductName = null;
        target.coordinator = null;
    }
}
