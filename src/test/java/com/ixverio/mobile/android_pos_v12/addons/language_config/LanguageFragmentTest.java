/*
 * Robolectric test of the language list opened from the dashboard: it checks that only the
 * server's active languages are listed, that picking one stores its code, and that products are
 * then fetched again. A stale product is seeded first so the test can see the product table
 * emptied at once and refilled from the server only once the started services run. The @After hook
 * ends callback threads after each test.
 */
package com.ixverio.mobile.android_pos_v12.addons.language_config;

import android.app.Application;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.DashboardTest;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.database.DbColls;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void choosingALanguageStoresItsCodeAndFetchesTheProductsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(app);
        // Same per-account store the screens use, so the seeded product is one the screen would
        // list.
        DbHelper store = DbHelper.getInstance(app, SharedData.getDatabaseName(app) + SharedData.getID(app));
        ProductDetailsUpdateItems stale = new ProductDetailsUpdateItems();
        stale.setName("Stale product");
        store.saveProducts_New(stale);

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Opens the dashboard tile at index 5, which this test expects to hold the language list.
        DashboardTest.openTile(dashboard, 5);
        RecyclerView languages = dashboard.findViewById(R.id.rvDeviceList);
        TestOdoo.waitFor(() -> languages.getAdapter() != null);
        // A measure spec of 0 is unspecified, so the recycler can size to its content; the 2400
        // height then leaves room for every row to become a child.
        languages.measure(0, 0);
        languages.layout(0, 0, 1080, 2400);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < languages.getChildCount(); i++) {
            names.add(((TextView) languages.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        // Only the server's active languages.
        assertEquals(2, names.size());
        assertTrue(names.contains("English (US)"));

        // The row is picked by the position of its name, which relies on child order matching the
        // names read above.
        languages.getChildAt(names.indexOf("French / Français")).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("fr_FR", SharedData.getLangCode(app));
        // Choosing a language leaves the dashboard with an empty back stack.
        assertEquals(0, dashboard.getSupportFragmentManager().getBackStackEntryCount());
        // Products are cleared on the pick itself; the refetch happens only when the started
        // services run below.
        assertTrue(productNames(store).isEmpty());

        TestOdoo.runStartedServices(app);
        TestOdoo.waitFor(() -> productNames(store).contains("Croissant"));
        assertTrue(productNames(store).contains("Coca-Cola 33cl"));
        // The refill replaces the table rather than adding to it.
        assertFalse(productNames(store).contains("Stale product"));
    }

    /**
     * Reads the name column of each row the product list query returns, in cursor order, and
     * closes the cursor.
     */
    private static List<String> productNames(DbHelper store) {
        List<String> names = new ArrayList<>();
        Cursor cursor = store.getProductForList_New();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.NAME)));
        }
        cursor.close();
        return names;
    }
}
