/*
 * Robolectric tests that drive the customer list fragment inside the dashboard, and the customer
 * details activity it starts, against the same database the screens read. Each test signs in
 * first, seeds rows with store, then opens the list with openCustomers, which waits until the
 * adapter's count equals the database's. Rows become child views only after layOut forces a
 * measure and layout pass. Details screens are built from the intent the list started, and
 * returnTo hands their result back and waits for the reload, so home, list and detailsIntent must
 * be set in that order.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.customer.activity.CustomerDetails;
import com.ixverio.mobile.android_pos_v12.addons.customer.fragment.Customer;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerDetailsItems;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {

    private Context context;
    private DbHelper dbHelper;
    /**
     * Set by openCustomers; calling it again replaces the screen, and list then points at the new
     * screen's recycler.
     */
    private Dashboard home;
    private RecyclerView list;
    /**
     * Last intent the list started, kept by startedDetails so that returnTo can answer it and the
     * update test can read the row id it carried.
     */
    private Intent detailsIntent;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(context);
        // The database name joins the account's database name and id, so this must run after
        // signing in; store and count then act on the rows the screens load.
        dbHelper = DbHelper.getInstance(context, SharedData.getDatabaseName(context).concat(SharedData.getID(context)));
    }

    @Test
    public void listsAsListOrGridFiltersByNameAndShowsTheEmptyState() {
        // Nothing is stored yet, so the not-found layout shows.
        openCustomers();
        assertEquals(View.VISIBLE, home.findViewById(R.id.notFoundLayout).getVisibility());

        store("Anna Peeters", "anna@example.com");
        store("Bruno Martin", "false");
        store("Johanna Smit", "jo@example.com");
        // A fresh dashboard is built so the three new rows are loaded from the start.
        openCustomers();
        assertEquals(View.GONE, home.findViewById(R.id.notFoundLayout).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // Without this layout pass the recycler has no child rows and getChildAt returns nothing;
        // row 1 is expected to be the customer stored with the email "false".
        layOut();
        // Odoo's empty value, stored as "false", shows as blank.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.email)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.textvieWeb)).getText().toString());

        // Each tap on the icon, and each on the menu item, changes the layout.
        home.findViewById(R.id.ivGrid).performClick();
        // The first tap gives a three-column grid and the second goes back to a non-grid manager,
        // so each tap toggles one shared state.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        home.findViewById(R.id.ivGrid).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The menu item toggles the same state, starting from the list layout left by the icon
        // taps.
        toolbar.getMenu().performIdentifierAction(R.id.action_switch_customer_layout, 0);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        toolbar.getMenu().performIdentifierAction(R.id.action_switch_customer_layout, 0);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        ((EditText) home.findViewById(R.id.edSearch)).setText("ANNA");
        // The filter ignores case and matches inside names: "ANNA" hits Anna Peeters and Johanna
        // Smit, giving 2 of 3.
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.edSearch)).setText("");
        assertEquals(3, list.getAdapter().getItemCount());
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search_customer).getActionView();
        // Passing false sets the text without submitting, so the filter must react to the text
        // change alone.
        searchView.setQuery("bruno", false);
        layOut();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bruno Martin", ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());

        // A pull to refresh that finds no customers tells the list its rows are gone.
        dbHelper.deleteCustomers();
        boolean[] told = {false};
        // onChanged fires only for a whole-data change notice; per-item removal notices would
        // leave told false.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The listener is read from the layout's private field by reflection, so the refresh runs
        // without a swipe gesture; renaming that field in the library breaks this line.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.findViewById(R.id.swipToRefresh), "mListener");
        pull.onRefresh();
        // Lets main-thread work that the refresh posts with a delay of up to two seconds run
        // before the wait checks for the empty state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestOdoo.waitFor(() -> home.findViewById(R.id.notFoundLayout).getVisibility() == View.VISIBLE);
        assertTrue(told[0]);
    }

    @Test
    public void leavingWhileTheListLoadsDropsTheLoad() {
        // Background tasks queue on this paused executor instead of running, so the list load is
        // still pending when the screen is torn down.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        ActivityController<Dashboard> screen = Robolectric.buildActivity(Dashboard.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Customer()).commitNow();
        // Full teardown of the activity while the fragment's load is still queued.
        screen.pause().stop().destroy();
        // A load left running would go on for a fragment with no activity and throw.
        worker.runAll();
        // Runs main-thread callbacks the finished task queued; the test passes as long as neither
        // step throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensACustomerAndUpdatesIt() {
        store("Anna Peeters", "anna@example.com");
        openCustomers();
        layOut();
        // Clicking the only row should start the details activity, whose intent startedDetails
        // picks up.
        list.getChildAt(0).performClick();
        CustomerDetails details = startedDetails();
        assertEquals("anna@example.com", ((TextView) details.findViewById(R.id.tvEmail)).getText().toString());
        // The details screen opens read-only; the edit layout stays hidden until the update
        // action.
        assertEquals(View.GONE, details.findViewById(R.id.customer_edit_layout).getVisibility());

        Toolbar toolbar = details.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_update, 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_edit_layout).getVisibility());
        ((EditText) details.findViewById(R.id.edName)).setText("Anna Janssens");
        // A valid save finishes the activity with OK, which returnTo checks.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertTrue(details.isFinishing());

        returnTo(details);
        assertEquals("Anna Janssens", ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        // The row id is the _id extra the list put in the intent; the country is still what store
        // wrote, so editing the name kept the other fields.
        assertEquals("Belgium", dbHelper.getCustomerDetails_New(String.valueOf(detailsIntent.getIntExtra("_id", 0))).get(0).getCountry_name());
    }

    @Test
    public void createsACustomerWithAPictureAfterItsChecks() throws Exception {
        openCustomers();
        // The floating button starts details with no customer, which opens straight into the edit
        // layout.
        home.findViewById(R.id.fabButton).performClick();
        CustomerDetails details = startedDetails();
        assertEquals(View.VISIBLE, details.findViewById(R.id.customer_edit_layout).getVisibility());

        details.findViewById(R.id.captureImage).performClick();
        // The capture button asks for a content pick for result; the test answers with a file URI
        // to a small temp file.
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Toolbar toolbar = details.findViewById(R.id.toolbar);
        // Each pair holds the error a field shows and the value then typed into it; index i
        // matches ids[i].
        String[][] fields = {{"Please enter Name.", "Zoe Maes"}, {"Please enter Phone number.", "+32 9 123 45 67"},
                {"Please enter City.", "Ghent"}, {"Please enter Street.", "Veldstraat 1"}};
        int[] ids = {R.id.edName, R.id.edPhone, R.id.edCity, R.id.edStreet1};
        // Each failed save flags only the first empty required field, in the order name, phone,
        // city, street: the first save flags name, and only once name is filled does the next save
        // flag phone.
        for (int i = 0; i < ids.length; i++) {
            toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
            EditText field = details.findViewById(ids[i]);
            assertEquals(fields[i][0], String.valueOf(field.getError()));
            assertFalse(details.isFinishing());
            field.setText(fields[i][1]);
        }
        // With all four filled the save succeeds even though email was left empty.
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
        assertTrue(details.isFinishing());

        returnTo(details);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Zoe Maes", ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        List<CustomerDetailsItems> created = dbHelper.getLocalCreatedCustomers();
        // The absolute path of the picked file is what gets stored as the image.
        assertEquals(picture.getAbsolutePath(), created.get(0).getImage());
        assertEquals("Ghent", created.get(0).getCity());
        // An email left empty is stored as the string "false", the same empty marker store writes
        // for website.
        assertEquals("false", created.get(0).getEmail());
    }

    /**
     * Writes one customer row through the save used for synced data; every field but name and
     * email is fixed, and the country name is what the update test checks later.
     */
    private void store(String name, String email) {
        CustomerSyncItems customer = new CustomerSyncItems();
        customer.setName(name);
        customer.setEmail(email);
        customer.setWebsite("false");
        customer.setPhone("+32 2 555 01 17");
        customer.setStreet("Avenue Louise 54");
        customer.setCity("Brussels");
        customer.setCountry_id("21");
        customer.setCountry_name("Belgium");
        customer.setImage("");
        dbHelper.saveCustomers(customer);
    }

    /**
     * Builds a new dashboard with the customer fragment attached and waits until the list shows as
     * many rows as the database holds. When that count is zero it also waits for the not-found
     * layout, since an empty adapter matches zero before the load has finished.
     */
    private void openCustomers() {
        home = Robolectric.buildActivity(Dashboard.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Customer()).commitNow();
        list = home.findViewById(R.id.rvCustomer);
        int expected = count();
        TestOdoo.waitFor(() -> list.getAdapter().getItemCount() == expected
                && !(expected == 0 && home.findViewById(R.id.notFoundLayout).getVisibility() != View.VISIBLE));
    }

    /**
     * Counts the rows the list query returns and closes the cursor so it does not stay open.
     */
    private int count() {
        Cursor cursor = dbHelper.getCustomersForList();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Takes the next intent the dashboard started, keeps it in detailsIntent, checks it targets
     * the details activity, and builds that activity from it. The wait for a filled toolbar menu
     * matters because callers invoke menu actions right after.
     */
    private CustomerDetails startedDetails() {
        detailsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomerDetails.class.getName(), detailsIntent.getComponent().getClassName());
        CustomerDetails details = Robolectric.buildActivity(CustomerDetails.class, detailsIntent).setup().get();
        TestOdoo.waitFor(() -> ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().size() > 0);
        return details;
    }

    /** Hands the details screen's result back to the list, as the host does when it closes. */
    private void returnTo(CustomerDetails details) {
        // The details screen must have set OK before finishing; the result then goes back with no
        // data, and the wait compares the adapter with a fresh database count.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(home).receiveResult(detailsIntent, Activity.RESULT_OK, null);
        int expected = count();
        TestOdoo.waitFor(() -> list.getAdapter().getItemCount() == expected);
        layOut();
    }

    /**
     * Fixed 1080 by 1800 exact size, so the recycler binds rows into child views before getChildAt
     * reads them.
     */
    private void layOut() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
    }
}
