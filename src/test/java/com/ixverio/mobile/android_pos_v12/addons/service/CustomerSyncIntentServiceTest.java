/*
 * Robolectric tests for the customer sync services against a StubOdooServer reached over XML-RPC.
 * Each test signs in through TestOdoo, puts partners on the server and customers in the local
 * database, and starts a service. It then runs the service with TestOdoo.runStartedServices and
 * polls until both sides show the expected state, since the sync finishes on other threads. named
 * reads server partners by exact name, while localId and localRow scan the local customer list. A
 * per-instance nanoTime suffix on every name keeps records from other tests on the same server
 * from matching.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.timroes.axmlrpc.XMLRPCClient;
import odooserver.StubOdooServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerSyncIntentServiceTest {

    private Context context;
    private StubOdooServer server;
    private DbHelper dbHelper;
    /**
     * Computed once per test instance; JUnit makes a new instance for each test method, so each
     * test gets its own suffix.
     */
    private final String tag = " " + System.nanoTime();

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        server = TestOdoo.server();
        TestOdoo.signIn(context);
        // The local database name is the signed-in database name followed by the user id, as read
        // back from SharedData after signIn.
        dbHelper = DbHelper.getInstance(context, SharedData.getDatabaseName(context).concat(SharedData.getID(context)));
    }

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void sendsTheCustomersMadeHereAndBringsTheServersOwn() throws Exception {
        // One partner exists only on the server and one customer only here, with a three-byte
        // picture, so a single sync must move data both ways.
        server.create("res.partner", partner("Hugo Server" + tag));
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        dbHelper.saveCustomers(customer("Zoe Local" + tag, picture.getAbsolutePath()));

        CustomerSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);

        // The customer made here is linked to the record the server made from it.
        TestOdoo.waitFor(() -> !named("Zoe Local" + tag).isEmpty()
                && named("Zoe Local" + tag).get(0).get("id").equals(localId("Zoe Local" + tag))
                && localId("Hugo Server" + tag) > 0);
        Map<String, Object> sent = named("Zoe Local" + tag).get(0);
        assertEquals("Ghent", sent.get("city"));
        // The local email "false" marks an empty field and should reach the server as ""; the
        // picture should arrive as the Base64 of the file's three bytes.
        assertEquals("", sent.get("email"));
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}), sent.get("image"));
    }

    @Test
    public void aLaterSyncSendsEditsAndFollowsTheServersChangesAndDeletions() throws Exception {
        int edited = server.create("res.partner", partner("Ines Edited" + tag));
        int changed = server.create("res.partner", partner("Jan Changed" + tag));
        int deleted = server.create("res.partner", partner("Kim Deleted" + tag));
        CustomerSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);
        // After the first sync all three partners must be stored locally with their server ids.
        TestOdoo.waitFor(() -> localId("Ines Edited" + tag) == edited && localId("Jan Changed" + tag) == changed
                && localId("Kim Deleted" + tag) == deleted);

        CustomerSyncItems edit = customer("Ines Peeters" + tag, "");
        // updateCustomers takes the local _id, found from the server id by localRow; the new name
        // and updated flag come from customer().
        dbHelper.updateCustomers(edit, localRow(edited));
        // At the same time the server renames one partner and loses another, so the second sync
        // must push the edit, pull the rename and drop the deleted customer.
        server.write("res.partner", changed, Collections.singletonMap("name", "Jan Janssens" + tag));
        unlink(deleted);

        CustomerSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);
        // An empty getLocalUpdatedCustomers list means no customer is still marked as updated
        // after the push.
        TestOdoo.waitFor(() -> !named("Ines Peeters" + tag).isEmpty() && dbHelper.getLocalUpdatedCustomers().isEmpty()
                && localId("Jan Janssens" + tag) == changed && localId("Kim Deleted" + tag) == -1);
        // The edit must land on the existing server record instead of a new one, so its id is
        // unchanged.
        assertEquals(edited, named("Ines Peeters" + tag).get(0).get("id"));
    }

    @Test
    public void theOtherCustomerServicesStoreEveryCustomerAndFollowADeletion() throws Exception {
        int gone = server.create("res.partner", partner("Lea Gone" + tag));
        // Counts the server partners with customer = true; CustomerSyncService is expected to
        // store exactly that many locally.
        int customers = server.searchRead("res.partner", Collections.singletonList(Arrays.asList("customer", "=", true))).size();
        context.startService(new Intent(context, CustomerSyncService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> dbHelper.getLocalCountOfCustomer() == customers);

        // One customer goes there and another comes, so the counts stay equal.
        unlink(gone);
        server.create("res.partner", partner("Max New" + tag));
        // CustomerDownloadService must add the new partner and remove the unlinked one locally.
        context.startService(new Intent(context, CustomerDownloadService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> localId("Max New" + tag) > 0);
        assertEquals(-1, localId("Lea Gone" + tag));
    }

    @Test
    public void aRefusedSignInShowsTheErrorAndStoresNothing() {
        // A wrong password makes the server refuse the sign-in; the service should then post
        // notification id 1 with the data_error text.
        SharedData.setPassword(context, "wrong");
        CustomerSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        TestOdoo.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(context.getString(R.string.data_error),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());
        // No customer named "Anna Peeters" may be stored after the refused sync.
        assertEquals(-1, localId("Anna Peeters"));
    }

    /** A customer as CustomerDetails stores it: empty optional fields hold "false". */
    private static CustomerSyncItems customer(String name, String image) {
        CustomerSyncItems customer = new CustomerSyncItems();
        customer.setName(name);
        customer.setImage(image);
        customer.setPhone("+32 9 123 45 67");
        customer.setStreet("Veldstraat 1");
        // "Ghent" is the city the first test expects the server to receive for the locally made
        // customer.
        customer.setCity("Ghent");
        customer.setStreet1("false");
        customer.setEmail("false");
        customer.setWebsite("false");
        customer.setMobile("false");
        customer.setInternal_notes("false");
        customer.setUpdated(true);
        return customer;
    }

    private static Map<String, Object> partner(String name) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("phone", "+32 3 000 00 00");
        values.put("city", "Antwerp");
        return values;
    }

    /**
     * Deletes on the server with execute_kw "unlink" on /xmlrpc/2/object, using the signed-in user
     * id from SharedData and the test password. The id list goes inside the positional-arguments
     * list.
     */
    private void unlink(int partner) throws Exception {
        new XMLRPCClient(new URL(TestOdoo.url() + "/xmlrpc/2/object")).call("execute_kw", TestOdoo.DATABASE,
                Integer.valueOf(SharedData.getID(context)), TestOdoo.PASSWORD, "res.partner", "unlink",
                Collections.singletonList(Collections.singletonList(partner)));
    }

    /**
     * An exact-name search on the server; an empty list means no such partner exists.
     */
    private List<Map<String, Object>> named(String name) {
        return server.searchRead("res.partner", Collections.singletonList(Arrays.asList("name", "=", name)));
    }

    /** The server id stored here for the customer of that name, or -1 when there is none. */
    private int localId(String name) {
        // Scans every local row; if names repeat, the last match wins.
        Cursor cursor = dbHelper.getCustomersForList();
        int id = -1;
        while (cursor.moveToNext()) {
            if (name.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the local _id as a string for the row whose server id matches, or null when none
     * does; with duplicates the last one wins.
     */
    private String localRow(int serverId) {
        Cursor cursor = dbHelper.getCustomersForList();
        String row = null;
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("id")) == serverId) {
                row = cursor.getString(cursor.getColumnIndex("_id"));
            }
        }
        cursor.close();
        return row;
    }
}
