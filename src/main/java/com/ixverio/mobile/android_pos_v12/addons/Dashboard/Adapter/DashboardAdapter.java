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

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    ArrayList<dashboardItems> dashboardItem;

    /**
     * The caller's list itself is stored, so later changes to it show through getItemCount.
     */
    public DashboardAdapter( ArrayList<dashboardItems> dashboardItem) {
        this.dashboardItem = dashboardItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_items,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.setheader(dashboardItem.get(position).getHead());
        holder.set_image(dashboardItem.get(position).getImage());

    }

    @Override
    public int getItemCount() {
        return dashboardItem.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        View myView;
        TextView header;
        ImageView images;


        public ViewHolder(View itemView) {
            super(itemView);
            myView = itemView;
        }

        public void setheader(String head) {
            // dashboard_items must contain these ids. findViewById runs again on every bind.
            header = myView.findViewById(R.id.header);
            header.setText(head);
        }
        public void set_image(int image) {
            images = myView.findViewById(R.id.dash_image);
            images.setImageResource(image);
        }
    }
}
