/*
 * Checks the sync screen's list of entries, opened through the dashboard's sync tile. Each entry
 * must start exactly its own sync service, and recreating the fragment's view must not duplicate
 * entries. With no network no service starts, and a toast says so. openSyncScreen lays the list
 * out by hand, so its child views exist before the tests click them.
 */
package com.ixverio.mobile.android_pos_v12.addons.sync.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.DashboardTest;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountTaxSyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.CustomerSyncIntentService;
import com.ixverio.mobile.android_pos_v12.addons.service.PosCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductSyncIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest {

    private static RecyclerView openSyncScreen() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Tile 6 of the dashboard opens the sync screen.
        DashboardTest.openTile(dashboard, 6);
        RecyclerView entries = dashboard.findViewById(R.id.rvSyncItems);
        entries.measure(0, 0);
        // RecyclerView builds its child views only during layout; without measure and layout,
        // getChildAt would return null.
        entries.layout(0, 0, 1080, 2400);
        return entries;
    }

    @Test
    public void eachEntryStartsItsOwnSync() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView entries = openSyncScreen();
        // The first five entries, in list order, map to these services.
        List<Class<?>> services = Arrays.asList(ProductSyncIntentService.class, CustomerSyncIntentService.class,
                PosCategorySyncService.class, ProductCategorySyncService.class, AccountTaxSyncService.class);
        for (int i = 0; i < services.size(); i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(services.get(i).getName(), started.getComponent().getClassName());
            // A second poll must find nothing, so each click starts one service and no more.
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void aRecreatedViewListsEachEntryOnce() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        DashboardTest.openTile(dashboard, 6);
        FragmentManager fragments = dashboard.getSupportFragmentManager();
        Fragment sync = fragments.findFragmentById(R.id.container);
        // Detaching and re-attaching the fragment destroys and recreates its view, which rebuilds
        // the list.
        fragments.beginTransaction().detach(sync).commitNow();
        fragments.beginTransaction().attach(sync).commitNow();
        // There are six entries after the rebuild, not twelve, so the entries were not added a
        // second time.
        assertEquals(6, ((RecyclerView) dashboard.findViewById(R.id.rvSyncItems)).getAdapter().getItemCount());
    }

    @Test
    public void offlineStartsNoSync() {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView entries = openSyncScreen();
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
        }
        // No click on any entry starts a service, and the latest toast must be the no-connection
        // message.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.No_Internet_Connection), ShadowToast.getTextOfLatestToast());
    }
}
