/*
 * Adapts a list of dashboard tiles to a RecyclerView. Each row inflates the tile layout and shows
 * the item's heading and image resource. Taps are forwarded with the tile's position to the
 * listener the owner passed in.
 */
package com.ixverio.mobile.android_pos_v12.addons.Dashboard.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.items.dashboardItems;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, and getItemCount reads its current size.
     */
    ArrayList<dashboardItems> dashboardItem;
    private RecyclerViewClickListener mListener;

    public DashboardAdapter( ArrayList<dashboardItems> dashboardItem, RecyclerViewClickListener mListener) {
        this.dashboardItem = dashboardItem;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so that the tile root's layout params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_items,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both setters look up their view again on every bind, so a row recycled for another
        // position simply has its text and image overwritten.
        holder.setheader(dashboardItem.get(position).getHead());
        holder.set_image(dashboardItem.get(position).getImage());

    }

    @Override
    public int getItemCount() {
        return dashboardItem.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View myView;
        TextView header;
        ImageView images;


        public ViewHolder(View itemView) {
            super(itemView);
            myView = itemView;
            // The whole tile is clickable, not just its text or image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the tile's position, which the listener maps back onto the tile order.
            mListener.onClick(v, getAdapterPosition());
        }

        public void setheader(String head) {
            header = myView.findViewById(R.id.header);
            header.setText(head);
        }
        /**
         * image is a drawable resource id, as built in the activity's image array.
         */
        public void set_image(int image) {
            images = myView.findViewById(R.id.dash_image);
            images.setImageResource(image);
        }
    }
}
