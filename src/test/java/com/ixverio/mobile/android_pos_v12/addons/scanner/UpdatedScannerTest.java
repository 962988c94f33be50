/*
 * Robolectric tests for the UpdatedScanner activity. It takes a barcode typed into edBarcode or
 * delivered through the ZBar camera callback. When a stored product has that barcode, it records a
 * product id/barcode row for the customer id passed in "cust_id". Before each test one product, id
 * 3 with the croissant barcode, is stored the way the product sync stores it. recordedFor reads
 * the barcode table back, so each test compares what was written for a customer with what it
 * expects.
 */
package com.ixverio.mobile.android_pos_v12.addons.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbColls;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatedScannerTest {
    /**
     * The barcode of the stored product; the unknown-barcode test uses one that no stored product
     * has.
     */
    private static final String CROISSANT_BARCODE = "5400000000034";

    private DbHelper dbHelper;

    @Before
    public void storeAProduct() {
        Context context = RuntimeEnvironment.getApplication();
        // The settings "demo" and "2" concatenate to "demo2", the name of the database opened
        // below.
        SharedData.setDatabaseName(context, "demo");
        SharedData.setID(context, "2");
        dbHelper = DbHelper.getInstance(context, "demo2");
        // As the product sync stores a product it fetched from the server.
        OProducts croissant = new OProducts();
        croissant.setId(3);
        croissant.setName("Croissant");
        croissant.setSale_price(1.6);
        croissant.setBarcode(CROISSANT_BARCODE);
        dbHelper.addProductsToLocal_New(croissant);
    }

    /**
     * The customer id travels in the "cust_id" extra; 0 stands for an order that has no customer
     * yet.
     */
    private UpdatedScanner openScanner(int customerId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatedScanner.class);
        intent.putExtra("cust_id", customerId);
        return Robolectric.buildActivity(UpdatedScanner.class, intent).setup().get();
    }

    /**
     * The manual path: set the field, then press btnScan. The tests check its result right away,
     * with no looper idling.
     */
    private void type(UpdatedScanner scanner, String barcode) {
        ((EditText) scanner.findViewById(R.id.edBarcode)).setText(barcode);
        scanner.findViewById(R.id.btnScan).performClick();
    }

    /** Each recorded row as "product id/barcode". */
    private List<String> recordedFor(int customerId) {
        List<String> rows = new ArrayList<>();
        // Rows are filtered by customer id and ordered by rowid, so the list keeps insertion
        // order; each becomes "productId/barcode".
        Cursor cursor = dbHelper.getReadableDatabase().query(DbColls.Barcode.TABLE_NAME, null,
                DbColls.Barcode.CUST_ID + " = ?", new String[]{String.valueOf(customerId)}, null, null, "rowid");
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(cursor.getColumnIndex(DbColls.Barcode.PRODUCT_ID)) + "/"
                    + cursor.getString(cursor.getColumnIndex(DbColls.Barcode.BARCODE)));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void aTypedBarcodeOfAStoredProductIsRecordedForTheCustomer() {
        UpdatedScanner scanner = openScanner(7);
        assertEquals("Scanner", scanner.getSupportActionBar().getTitle().toString());
        // The camera preview is expected as a ZBarScannerView, the first child of content_frame.
        assertTrue(((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0) instanceof ZBarScannerView);

        type(scanner, CROISSANT_BARCODE);

        assertEquals("Scanned successfully", ShadowToast.getTextOfLatestToast());
        // Exactly one row, product 3 with the scanned barcode, must be recorded for customer 7.
        assertEquals(Arrays.asList("3/" + CROISSANT_BARCODE), recordedFor(7));
    }

    @Test
    public void anUnknownBarcodeIsNotFoundAndRecordsNothing() {
        UpdatedScanner scanner = openScanner(7);

        type(scanner, "5400000000999");

        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        assertTrue(recordedFor(7).isEmpty());
    }

    @Test
    public void aCameraResultIsRecordedForANewOrderWithoutCustomer() {
        // A new order has no customer yet: the order editor passes 0 and reads back customer 0.
        UpdatedScanner scanner = openScanner(0);
        Result result = new Result();
        result.setContents(CROISSANT_BARCODE);

        // The test calls handleResult directly with a Result holding the barcode, in place of a
        // decoded camera frame.
        scanner.handleResult(result);
        // The camera path is given three seconds of main-looper time before checking, so delayed
        // work it posts can run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        assertEquals("Scanned successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3/" + CROISSANT_BARCODE), recordedFor(0));
    }

    @Test
    public void saveReturnsOkToTheCaller() {
        UpdatedScanner scanner = openScanner(7);

        // Saving is expected to finish the activity with RESULT_OK even when nothing was scanned.
        shadowOf(scanner).clickMenuItem(R.id.action_save);

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
    }
}
