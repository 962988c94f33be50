package com.ixverio.mobile.android_pos_v12.addons.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;
import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndTaxSyncTest {

    private Context context;
    private DbHelper dbHelper;

    @Before
    public void signedIn() {
        context = RuntimeEnvironment.getApplication();
        TestOdoo.signIn(context);
        dbHelper = DbHelper.getInstance(context, SharedData.getDatabaseName(context) + SharedData.getID(context));
    }

    @Test
    public void categoriesComeInPagesThenASecondSyncFetchesOnlyWhatChanged() throws Exception {
        for (int shelf = 1; shelf <= 10; shelf++) {
            TestOdoo.server().create("pos.category", Collections.singletonMap("name", "Shelf " + shelf));
        }
        int posCategories = TestOdoo.server().searchRead("pos.category", Collections.emptyList()).size();
        int productCategories = TestOdoo.server().searchRead("product.category", Collections.emptyList()).size();
        context.startService(new Intent(context, PosCategorySyncService.class));
        context.startService(new Intent(context, ProductCategorySyncService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> dbHelper.getLocalCountOfPosCategory() == posCategories
                && dbHelper.getLocalCountOfProductCategory() == productCategories);

        // The server stamps write_date to the second: the change must come a second after the first sync.
        LocalDateTime synced = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        while (!LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).isAfter(synced)) {
            Thread.sleep(50);
        }
        TestOdoo.server().write("pos.category", 1, Collections.singletonMap("name", "Cold drinks"));
        TestOdoo.server().write("product.category", 2, Collections.singletonMap("name", "For sale"));
        // Rows dropped here that did not change there must not come back.
        dbHelper.getWritableDatabase().delete("tbl_Pos_Category", "id = ?", new String[]{"2"});
        dbHelper.getWritableDatabase().delete("tbl_Product_Category", "id = ?", new String[]{"1"});
        context.startService(new Intent(context, PosCategorySyncService.class));
        context.startService(new Intent(context, ProductCategorySyncService.class));
        TestOdoo.runStartedServices(context);
        TestOdoo.waitFor(() -> "Cold drinks".equals(name("tbl_Pos_Category", 1))
                && "For sale".equals(name("tbl_Product_Category", 2)));
        assertNull(name("tbl_Pos_Category", 2));
        assertNull(name("tbl_Product_Category", 1));
        assertEquals(posCategories - 1, dbHelper.getLocalCountOfPosCategory());
        TestOdoo.server().write("pos.category", 1, Collections.singletonMap("name", "Drinks"));
        TestOdoo.server().write("product.category", 2, Collections.singletonMap("name", "Saleable"));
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
        AccountTaxItems group = stored.get(3);
        assertEquals("group", group.amount_type);
        assertEquals(Arrays.asList(4, 5), group.child_tax_ids);
        assertEquals("fixed", stored.get(5).amount_type);
        assertEquals(0.5, stored.get(5).amount, 0.001);
        assertEquals(1, stored.get(1).include_price);
        assertTrue(stored.get(2).child_tax_ids.isEmpty());
    }

    private String name(String table, int id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT name FROM " + table + " WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
