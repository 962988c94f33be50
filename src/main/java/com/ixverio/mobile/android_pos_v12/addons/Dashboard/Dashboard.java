package com.ixverio.mobile.android_pos_v12.addons.Dashboard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Adapter.DashboardAdapter;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.items.dashboardItems;

import java.util.ArrayList;

public class Dashboard extends AppCompatActivity{
    DashboardAdapter dashAdapter;
    ArrayList<dashboardItems> dashboardItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rview);
        dashboardItem = new ArrayList<>();
        // head and image are paired by index, and their order sets the tile order. Adding an entry
        // to one array needs the matching entry in the other.
        String[] head = new String[]{
                getResources().getString(R.string.Customer),
                getResources().getString(R.string.Products),
                getResources().getString(R.string.Orders),
                getResources().getString(R.string.Session),
                getResources().getString(R.string.Printer),
                getResources().getString(R.string.Language)};

        int anInt = R.drawable.ic_action_name;

        int[] image = new int[]{
                anInt,
                R.drawable.ic_action_product,
                R.drawable.ic_action_orders,
                R.drawable.ic_action_session,
                R.drawable.ic_action_printer,
                R.drawable.ic_action_language};



        // The bound is head.length, so an image array shorter than head throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0 ;i < head.length ; i++){
            dashboardItems items = new dashboardItems();
            items.setHead(head[i]);
            items.setImage(image[i]);
            dashboardItem.add(items);


        }
        // Two columns, so the six tiles lay out as three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        dashAdapter = new DashboardAdapter(dashboardItem);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(dashAdapter);

    }
}
