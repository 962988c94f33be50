/*
 * Shows the point-of-sale home screen as seven tiles in a two-column grid, built from parallel
 * label and icon arrays. Tapping a tile replaces the container with that tile's screen on the
 * fragment back stack. A back-stack listener switches between the tile area and the open screen
 * and turns the toolbar up arrow on or off. The up arrow then acts as back.
 */
package com.ixverio.mobile.android_pos_v12.addons.Dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Adapter.DashboardAdapter;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.items.dashboardItems;
import com.ixverio.mobile.android_pos_v12.addons.customer.fragment.Customer;
import com.ixverio.mobile.android_pos_v12.addons.language_config.LanguageFragment;
import com.ixverio.mobile.android_pos_v12.addons.orders.Fragment.Order;
import com.ixverio.mobile.android_pos_v12.addons.printer.PrinterFragment;
import com.ixverio.mobile.android_pos_v12.addons.products.Fragment.Product;
import com.ixverio.mobile.android_pos_v12.addons.Session.Fragment.Session;
import com.ixverio.mobile.android_pos_v12.addons.sync.fragment.SyncFragment;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;

import java.util.ArrayList;

public class Dashboard extends AppCompatActivity{
    DashboardAdapter dashAdapter;
    ArrayList<dashboardItems> dashboardItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This must come before showTilesOrScreen, which calls getSupportActionBar and would get
        // null if no toolbar had been set here.
        this.setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rview);
        dashboardItem = new ArrayList<>();
        // Labels and icons are paired by index, and openTile's switch relies on the same order, so
        // a new tile needs an entry in all three places.
        String[] head = new String[]{
                getResources().getString(R.string.Customer),
                getResources().getString(R.string.Products),
                getResources().getString(R.string.Orders),
                getResources().getString(R.string.Session),
                getResources().getString(R.string.Printer),
                getResources().getString(R.string.Language),
                getResources().getString(R.string.Sync)};

        int[] image = new int[]{
                R.drawable.ic_action_name,
                R.drawable.ic_action_product,
                R.drawable.ic_action_orders,
                R.drawable.ic_action_session,
                R.drawable.ic_action_printer,
                R.drawable.ic_action_language,
                R.drawable.ic_action_sync};



        // The loop runs to head.length, so image must have at least as many entries or the
        // indexing throws.
        for (int i = 0 ;i < head.length ; i++){
            dashboardItems items = new dashboardItems();
            items.setHead(head[i]);
            items.setImage(image[i]);
            dashboardItem.add(items);


        }
        // Two columns, so the seven tiles lay out as four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        // The adapter reports the tapped position, which openTile turns into a fragment.
        dashAdapter = new DashboardAdapter(dashboardItem, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                openTile(position);
            }
        });
        // The tile list never changes after this point, so the grid need not re-measure itself on
        // adapter changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(dashAdapter);

        // This fires after every push and pop, including the pop triggered by the up arrow, and
        // keeps the tile area and the up arrow in step.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showTilesOrScreen();
            }
        });
        // A recreated activity gets its back stack back without a change being reported.
        showTilesOrScreen();
    }

    /**
     * Opens the screen of the tile at this position (the order of head and image) in the
     * container, on the back stack, so that up and back return to the tiles.
     */
    private void openTile(int position) {
        Fragment fragment;
        // Positions 0 to 6 follow the head array. Any other value, including -1 from a row that is
        // no longer bound, opens nothing.
        switch (position) {
            case 0:
                fragment = new Customer();
                break;
            case 1:
                fragment = new Product();
                break;
            case 2:
                fragment = new Order();
                break;
            case 3:
                fragment = new Session();
                break;
            case 4:
                fragment = new PrinterFragment();
                break;
            case 5:
                fragment = new LanguageFragment();
                break;
            case 6:
                fragment = new SyncFragment();
                break;
            default:
                return;
        }
        // The back stack entry raises the count that showTilesOrScreen reads, and popping it with
        // back brings the tiles back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The figures and tiles show only while no tile's screen is open; the up arrow only while one is.
     */
    private void showTilesOrScreen() {
        // Any entry counts as an open screen. With one tile opened the count is 1 and the tiles
        // hide; after back it is 0 and they return.
        boolean screenOpen = getSupportFragmentManager().getBackStackEntryCount() > 0;
        findViewById(R.id.dashboard_home).setVisibility(screenOpen ? View.GONE : View.VISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(screenOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow, which is enabled only while a screen is open, so
        // onBackPressed pops that screen and the listener shows the tiles again.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
