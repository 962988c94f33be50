/*
 * Couples a Toolbar to a sibling AppBarLayout inside a CoordinatorLayout. The layout calls
 * layoutDependsOn to register the app bar as the toolbar's dependency. It then calls
 * onDependentViewChanged each time the app bar moves, and the toolbar is shifted vertically to
 * follow it.
 */
package com.ixverio.mobile.android_pos_v12.customfonts;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

// Moves the toolbar together with the AppBarLayout it depends on
class ScrollingToolbarBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    /**
     * This (Context, AttributeSet) signature is the one CoordinatorLayout uses to build a behavior
     * named in layout XML.
     */
    public ScrollingToolbarBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar toolbar, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar toolbar, View dependency) {
        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;
            // Range and height are both the toolbar height, so they cancel and the translation is
            // the negated app bar Y. For example, height 56 and app bar Y of -28 give ratio -0.5
            // and translation 28.
            int range = toolbar.getHeight();
            int height = toolbar.getHeight();
            float ratio  = appBarLayout.getY() / height;
            float translationY = -range * ratio;
            toolbar.setTranslationY(translationY);
        }
        // Returning true tells the CoordinatorLayout that the toolbar's position was changed.
        return true;
    }
}
