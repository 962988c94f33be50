package com.ixverio.mobile.android_pos_v12.odooconstant;

import android.view.View;

/**
 * A click on a list row: the clicked view and the row's position.
 */
public interface RecyclerViewClickListener {

    void onClick(View view, int position);
}
