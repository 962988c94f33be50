package com.ixverio.mobile.android_pos_v12.search;

import android.view.View;

/**
 * A screen with a search view in its menu and a list of results.
 */
public interface IOnSearchViewChangeListener {

    /**
     * The search text changed; returns true when the change has been handled.
     */
    boolean onSearchViewTextChange(String newFilter);

    /**
     * A click on a row of the list.
     */
    void onClick(View view, int position);
}
