/*
 * Exercises the product, category and tax sync services against the TestOdoo server and the local
 * DbHelper. Each test signs in, starts one or more services, runs them through TestOdoo and polls
 * until the local tables match what the server holds. Several tests then change records on the
 * server, wait for the next whole second and sync again, to check that only changed records are
 * fetched. Small helpers read the local data: column looks a product up by name in the list
 * cursor, rows counts a table or a filtered table, name reads one row's name and text reads a
 * notification's content.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;
import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.timroes.axmlrpc.XMLRPCClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryAndTaxSyncTest {

    private Context context;
    private DbHelper dbHelper;

    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(context);
        // The helper is opened on the database named by the signed-in database name followed by
        // the user ID.
        dbHelper = DbHelper.getInstance(context, SharedData.getDatabaseName(context) + SharedData.getID(context));
    }

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void sendsTheProductsMadeHereAndFetchesTheServersChanges() throws Exception {
        // The nanosecond stamp makes every product name unique, so records left on the server by
        // an earlier run cannot match these lookups.
        String stamp = String.valueOf(System.nanoTime());
        int editedThere = TestOdoo.server().create("product.product", values("There A " + stamp, 4.0));
        int deletedThere = TestOdoo.server().create("product.product", values("There B " + stamp, 5.0));
        ProductDetailsUpdateItems madeHere = new ProductDetailsUpdateItems();
        madeHere.setName("Here " + stamp);
        madeHere.setInternalRef("HR-1");
        madeHere.setSalePrice("3.5");
        madeHere.setBarcode("");
        madeHere.setProductType("service");
        madeHere.setImage("");
        // Set as updated, the product stands as a local change; after the second sync the test
        // expects getLocalUpdatedProducts to be empty.
        madeHere.setUpdated(true);
        dbHelper.saveProducts_New(madeHere);

        // First sync: everything is downloaded, then the product made here is created there.
        ProductSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);
        // serverId returns 0 until a row with that name has a server id, so this waits for both
        // the upload of the made-here product and the download of There B.
        TestOdoo.waitFor(() -> serverId("Here " + stamp) > 0 && serverId("There B " + stamp) > 0);
        List<Map<String, Object>> sent = TestOdoo.server().searchRead("product.product",
                Collections.singletonList(Arrays.asList("name", "=", "Here " + stamp)));
        // Exactly one server product carries the name, so the upload did not create a duplicate.
        assertEquals(1, sent.size());
        assertEquals(3.5, ((Number) sent.get(0).get("list_price")).doubleValue(), 0.001);
        assertEquals("service", sent.get(0).get("type"));
        assertEquals(serverId("Here " + stamp), sent.get(0).get("id"));
        // The local count of server ids equals the server's whole product count, so every server
        // product was stored.
        assertEquals(TestOdoo.server().searchRead("product.product", Collections.emptyList()).size(),
                dbHelper.getLocalProductServerIds().size());

        // Second sync: an edit made here is written there, one made there and a deletion arrive.
        madeHere.setSalePrice("3.9");
        // updateProducts_New must report success; the row is found by its local _id.
        assertTrue(dbHelper.updateProducts_New(madeHere, String.valueOf(localId("Here " + stamp))));
        TestOdoo.server().write("product.product", editedThere, Collections.singletonMap("name", "There A2 " + stamp));
        // The product is removed on the server with a raw unlink call, so the next sync has to
        // notice a deletion.
        new XMLRPCClient(new URL(TestOdoo.url() + "/xmlrpc/2/object")).call("execute_kw", TestOdoo.DATABASE, 2,
                TestOdoo.PASSWORD, "product.product", "unlink", Collections.singletonList(Collections.singletonList(deletedThere)));
        ProductSyncIntentService.startService(context);
        TestOdoo.runStartedServices(context);
        // Three conditions: the rename arrives under the same server id, the deleted product is no
        // longer found (serverId gives 0), and no local edits are left waiting.
        TestOdoo.waitFor(() -> serverId("There A2 " + stamp) == editedThere && serverId("There B " + stamp) == 0
                && dbHelper.getLocalUpdatedProducts().isEmpty());
        assertEquals(3.9, ((Number) TestOdoo.server().searchRead("product.product", Collections.singletonList(
                Arrays.asList("name", "=", "Here " + stamp))).get(0).get("list_price")).doubleValue(), 0.001);
    }

    @Test
    public void theOtherProductServicesStillStoreTheServersProducts() {
        // Each of the three services is expected to store a differently filtered set: products
        // with both sale_ok and available_in_pos here, only available_in_pos next, and only
        // sale_ok last.
        int inPos = TestOdoo.server().searchRead("product.product", Arrays.asList(
                Arrays.asList("sale_ok", "=", true), Arrays.asList("available_in_pos", "=", true))).size();
        context.startService(new Intent(context, ProductSyncService2.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> dbHelper.getLocalCountOfProduct_New() == inPos);

        int availableInPos = TestOdoo.server().searchRead("product.product",
                Collections.singletonList(Arrays.asList("available_in_pos", "=", true))).size();
        context.startService(new Intent(context, ProductDownloadService.class));
        TestOdoo.runStartedServices(context);
        // rows counts the whole tbl_Product table, so the table must hold exactly the filtered
        // server set.
        TestOdoo.waitFor(() -> rows("tbl_Product") == availableInPos);

        int saleable = TestOdoo.server().searchRead("product.product",
                Collections.singletonList(Arrays.asList("sale_ok", "=", true))).size();
        context.startService(new Intent(context, ProductSyncServiceCustom.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> rows("tbl_Product") == saleable);
    }

    @Test
    public void categoriesComeInPagesThenASecondSyncFetchesOnlyWhatChanged() throws Exception {
        // Adds ten more categories to the server, so the first download has more records to fetch.
        for (int shelf = 1; shelf <= 10; shelf++) {
            TestOdoo.server().create("pos.category", Collections.singletonMap("name", "Shelf " + shelf));
        }
        int posCategories = TestOdoo.server().searchRead("pos.category", Collections.emptyList()).size();
        int productCategories = TestOdoo.server().searchRead("product.category", Collections.emptyList()).size();
        context.startService(new Intent(context, PosCategorySyncService.class));
        context.startService(new Intent(context, ProductCategorySyncService.class));
        TestOdoo.runStartedServices(context);
        // Waits until both local tables hold exactly the server's counts.
        TestOdoo.waitFor(() -> dbHelper.getLocalCountOfPosCategory() == posCategories
                && dbHelper.getLocalCountOfProductCategory() == productCategories);

        // The server stamps write_date to the second: the change must come a second after the first sync.
        LocalDateTime synced = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        // Compares whole UTC seconds and loops until the clock has moved past the second captured
        // just above, so the writes below get a later stamp.
        while (!LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).isAfter(synced)) {
            Thread.sleep(50);
        }
        TestOdoo.server().write("pos.category", 1, Collections.singletonMap("name", "Cold drinks"));
        TestOdoo.server().write("product.category", 2, Collections.singletonMap("name", "For sale"));
        // Rows dropped here that did not change there must not come back.
        dbHelper.getWritableDatabase().delete("tbl_Pos_Category", "id = ?", new String[]{"2"});
        // These rows are deleted locally but stay unchanged on the server; if the second sync
        // fetched everything they would come back, so they must stay absent.
        dbHelper.getWritableDatabase().delete("tbl_Product_Category", "id = ?", new String[]{"1"});
        context.startService(new Intent(context, PosCategorySyncService.class));
        context.startService(new Intent(context, ProductCategorySyncService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> "Cold drinks".equals(name("tbl_Pos_Category", 1))
                && "For sale".equals(name("tbl_Product_Category", 2)));
        // Both deleted rows stay absent and the POS count is one below the server's, so only the
        // renamed records were fetched.
        assertNull(name("tbl_Pos_Category", 2));
        assertNull(name("tbl_Product_Category", 1));
        assertEquals(posCategories - 1, dbHelper.getLocalCountOfPosCategory());
        // After the checks, the two categories get other names written on the server, and later
        // runs against it find those names.
        TestOdoo.server().write("pos.category", 1, Collections.singletonMap("name", "Drinks"));
        TestOdoo.server().write("product.category", 2, Collections.singletonMap("name", "Saleable"));
    }

    @Test
    public void aLaterSyncFetchesElevenChangesAndOneWithNoneFinishes() throws Exception {
        String[] models = {"pos.category", "product.category", "account.tax"};
        List<Integer> made = new ArrayList<>();
        // i / 11 spreads the 33 records evenly: i 0 to 10 create pos.category, 11 to 21
        // product.category and 22 to 32 account.tax.
        for (int i = 0; i < 33; i++) {
            made.add(TestOdoo.server().create(models[i / 11], Collections.singletonMap("name", "Batch " + i)));
        }
        syncCategoriesAndTaxes();

        LocalDateTime synced = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        while (!LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).isAfter(synced)) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 33; i++) {
            TestOdoo.server().write(models[i / 11], made.get(i), Collections.singletonMap("name", "Moved " + i));
        }
        syncCategoriesAndTaxes();
        // Eleven renamed rows in each of the three tables give the 33 expected; the tax table
        // keeps the name in tax_name.
        assertEquals(33, rows("tbl_Pos_Category WHERE name LIKE 'Moved %'") + rows("tbl_Product_Category WHERE name LIKE 'Moved %'")
                + rows("tbl_account_taxes WHERE tax_name LIKE 'Moved %'"));
        // Nothing changed since: each service still finishes.
        syncCategoriesAndTaxes();
    }

    /** Runs the three services and waits until each says all are synced. */
    private void syncCategoriesAndTaxes() {
        context.startService(new Intent(context, PosCategorySyncService.class));
        context.startService(new Intent(context, ProductCategorySyncService.class));
        context.startService(new Intent(context, AccountTaxSyncService.class));
        TestOdoo.runStartedServices(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids 3, 2 and 5 belong to the POS category, product category and tax
        // services; the wait ends only when all three show their all-synced text.
        TestOdoo.waitFor(() -> text(notifications, 3).equals(context.getString(R.string.all_pos_categ_sync))
                && text(notifications, 2).equals(context.getString(R.string.all_product_categ_synced))
                && text(notifications, 5).equals(context.getString(R.string.all_tax_synced)));
    }

    private static String text(NotificationManager notifications, int id) {
        // Reads the content text through Robolectric shadows from the notification posted under
        // that id.
        return shadowOf(shadowOf(notifications).getNotification(id)).getContentText().toString();
    }

    @Test
    public void taxesAreStoredWithTheirChildTaxes() {
        int taxes = TestOdoo.server().searchRead("account.tax", Collections.emptyList()).size();
        context.startService(new Intent(context, AccountTaxSyncService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> dbHelper.getTaxes().size() == taxes);
        Map<Integer, AccountTaxItems> stored = new HashMap<>();
        for (AccountTaxItems tax : dbHelper.getTaxes()) {
            stored.put(tax.tax_id, tax);
        }
        // The expected values come from the taxes on the TestOdoo server: tax 3 is a group holding
        // taxes 4 and 5.
        AccountTaxItems group = stored.get(3);
        assertEquals("group", group.amount_type);
        assertEquals(Arrays.asList(4, 5), group.child_tax_ids);
        assertEquals("fixed", stored.get(5).amount_type);
        assertEquals(0.5, stored.get(5).amount, 0.001);
        // include_price is stored as an integer, 1 here.
        assertEquals(1, stored.get(1).include_price);
        assertTrue(stored.get(2).child_tax_ids.isEmpty());
    }

    private static Map<String, Object> values(String name, double price) {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("list_price", price);
        return values;
    }

    private int serverId(String name) {
        return column("id", name);
    }

    private int localId(String name) {
        return column("_id", name);
    }

    private int column(String column, String name) {
        // Scans the whole product list cursor and returns the chosen column of the first row whose
        // name matches, or 0 when none does; try-with-resources closes the cursor either way.
        try (Cursor cursor = dbHelper.getProductForList_New()) {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    return cursor.getInt(cursor.getColumnIndex(column));
                }
            }
        }
        return 0;
    }

    private int rows(String table) {
        // The argument is pasted into the SQL after FROM, so a caller can pass a table followed by
        // a WHERE clause, as the batch test does.
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private String name(String table, int id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT name FROM " + table + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // Returns null when no row has that id, which the category test uses to show that a
            // row is absent.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
