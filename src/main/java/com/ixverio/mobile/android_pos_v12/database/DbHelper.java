/*
 * Downloads enter through the add...ToLocal methods, which key each row on the server id in "id",
 * so fetching a record again updates it in place. The next download is steered by lastWriteDate
 * and the count methods, which give the newest stored write_date and the number of server rows.
 * Uploads read rows without a server id or with is_updated = 1. Afterwards linkToServer or the
 * update...State methods clear those marks, and for orders the order, its lines and its payments
 * are dropped by local id. Methods that write several rows do so in one transaction.
 */
package com.ixverio.mobile.android_pos_v12.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerDetailsItems;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AccountJournalItems;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AmountInfo;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.OrderPaymentInfo;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductDetailsItems_New;
import com.ixverio.mobile.android_pos_v12.addons.scanner.item.BarcodeItem;
import com.ixverio.mobile.android_pos_v12.addons.service.items.OrderLineSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.service.items.OrderSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.service.items.PaymentInfoSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.data.OAccountTax;
import com.ixverio.mobile.android_pos_v12.data.OPartners;
import com.ixverio.mobile.android_pos_v12.data.OPosCategory;
import com.ixverio.mobile.android_pos_v12.data.OProductCategory;
import com.ixverio.mobile.android_pos_v12.data.OProducts;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The local store, on the tables named in DbColls. There is one store per database name; the
 * callers name it after the server database followed by the user id, so each user of each server
 * database has a store of their own.
 *
 * Rows that came from the server carry its id in "id". Products and customers made or changed on
 * this device carry is_updated = 1 until the server has them; orders made on this device have no
 * server id (NULL or 0) until they are uploaded.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table,
     * including orders, lines and payments made here that were not yet uploaded.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Cache of helpers keyed by database name; it is read and written only inside the synchronized
     * getInstance.
     */
    private static final Map<String, DbHelper> instances = new HashMap<>();

    /**
     * Rows of tbl_Product_New or tbl_Customer that are on the server and hold no change made here.
     */
    private static final String SYNCED_ROW = "id > 0 AND (is_updated IS NULL OR is_updated = 0)";

    /**
     * Orders created on this device that the server does not have yet.
     */
    private static final String LOCAL_ORDER = "(" + DbColls.PosOrders.ID + " IS NULL OR "
            + DbColls.PosOrders.ID + " = 0)";

    /**
     * The application context the helper was built with; getInstance compares it by identity to
     * decide whether the cached helper can be reused.
     */
    private final Context context;

    /**
     * Private, so helpers come only from getInstance and each database name maps to one cached
     * helper; no cursor factory is passed.
     */
    private DbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Returns the helper of the named store, so every caller of one name shares one connection.
     * A new application context (a new Robolectric test) gets a new helper.
     */
    public static synchronized DbHelper getInstance(Context context, String name) {
        // The application context is used instead of the caller's, so a cached helper keeps no
        // activity alive.
        Context applicationContext = context.getApplicationContext();
        DbHelper instance = instances.get(name);
        // A helper cached for another application context is replaced in the map; the replaced
        // helper is not closed here.
        if (instance == null || instance.context != applicationContext) {
            instance = new DbHelper(applicationContext, name);
            instances.put(name, instance);
        }
        // Because the method is synchronized, two threads asking for one name at the same time get
        // the same helper rather than two connections.
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created, on the first
     * getReadableDatabase or getWritableDatabase call; it creates all thirteen tables from
     * DbColls.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbColls.AccountTaxes.CREATE_ACCOUNT_TAX_TABLE);
        db.execSQL(DbColls.Products_New.CREATE_PRODUCT_TABLE_NEW);
        db.execSQL(DbColls.Customer.CREATE_CUSTOMER_TABLE);
        db.execSQL(DbColls.PosOrders.CREATE_ORDER_TABLE);
        db.execSQL(DbColls.PosOrderLine.CREATE_ORDER_LINE_TABLE);
        db.execSQL(DbColls.AccountBankStatementLine.CREATE_BANK_STATEMENT_LINE);
        db.execSQL(DbColls.Barcode.CREATE_BARCODE_TABLE);
        db.execSQL(DbColls.Products.CREATE_PRODUCT_TABLE);
        db.execSQL(DbColls.AccountJournal.CREATE_AccountJournal_TABLE);
        db.execSQL(DbColls.PosConfig.CREATE_POS_CONFIG_TABLE);
        db.execSQL(DbColls.AccountBankJournal.CREATE_Account_bank_Journal_TABLE);
        db.execSQL(DbColls.PosCategory.CREATE_POS_CATEGORY_TABLE);
        db.execSQL(DbColls.ProductCategory.CREATE_PRODUCT_CATEGORY_TABLE);
    }

    /**
     * Everything here can be fetched again from the server, so an upgrade starts from empty
     * tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This list has to name the same thirteen tables onCreate creates; a table left out would
        // keep its old rows and layout across an upgrade.
        String[] tables = {DbColls.AccountTaxes.TABLE_NAME, DbColls.Products_New.TABLE_NAME,
                DbColls.Customer.TABLE_NAME, DbColls.PosOrders.TABLE_NAME, DbColls.PosOrderLine.TABLE_NAME,
                DbColls.AccountBankStatementLine.TABLE_NAME, DbColls.Barcode.TABLE_NAME,
                DbColls.Products.TABLE_NAME, DbColls.AccountJournal.TABLE_NAME, DbColls.PosConfig.TABLE_NAME,
                DbColls.AccountBankJournal.TABLE_NAME, DbColls.PosCategory.TABLE_NAME,
                DbColls.ProductCategory.TABLE_NAME};
        for (String table : tables) {
            // IF EXISTS lets the upgrade run even where a table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Recreates the empty tables with the current DbColls statements.
        onCreate(db);
    }

    // ---------------------------------------------------------------- shared helpers

    /**
     * Several services store String.valueOf(java.util.Date) as write_date ("Tue Mar 05 10:11:12
     * UTC 2024", or "null" when the server sent none), while the server compares write_date in its
     * own form, "yyyy-MM-dd HH:mm:ss" in UTC. Dates are stored in the server's form, so the last
     * sync dates read back can be sent to the server and compare correctly as text. A date already
     * in the server's form is kept as it is.
     */
    private static String toServerDate(String date) {
        // Both a null value and the text "null" give NULL, so the row's write_date is NULL, and
        // MAX(write_date) in lastWriteDate skips it.
        if (date == null || date.equals("null")) {
            return null;
        }
        // Date.toString() writes six space-separated fields, "EEE MMM dd HH:mm:ss zzz yyyy"; a
        // date already in the server's form splits into two fields and is returned unchanged.
        String[] parts = date.split(" ");
        if (parts.length != 6) {
            return date;
        }
        // Date.toString() writes the time in the device's zone; the zone's short name is skipped
        // because short names are ambiguous.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.US);
        // The output format is set to UTC while the input format keeps the device's default zone,
        // so the time is shifted from device time to UTC.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Uses the month, day, time and year fields and skips the weekday and the zone name:
            // "Tue Mar 05 10:11:12 UTC 2024" is parsed as "Mar 05 10:11:12 2024" in device time,
            // which on a device set to UTC gives "2024-03-05 10:11:12".
            Date parsed = dateFormat.parse(parts[1] + " " + parts[2] + " " + parts[3] + " " + parts[5]);
            return serverFormat.format(parsed);
        } catch (ParseException e) {
            // Text with six fields that does not parse is stored as it came.
            return date;
        }
    }

    /**
     * Id lists share one TEXT cell as comma separated ids, e.g. "1,4,7".
     */
    private static String joinIds(List ids) {
        // A null list is stored as the empty string, which splitIds reads back as an empty list.
        if (ids == null) {
            return "";
        }
        // Each element is written with its toString, so [1, 4, 7] becomes "1,4,7".
        return TextUtils.join(",", ids);
    }

    /**
     * Reverses joinIds: "1, 4,7" gives [1, 4, 7], because each piece is trimmed before
     * Integer.valueOf. A piece that is not a whole number throws NumberFormatException.
     */
    private static List<Integer> splitIds(String ids) {
        List<Integer> list = new ArrayList<>();
        // A NULL column or an empty string gives an empty list rather than an error.
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                list.add(Integer.valueOf(id.trim()));
            }
        }
        return list;
    }

    /**
     * Amounts are TEXT columns; one never written reads as zero.
     */
    private static BigDecimal toBigDecimal(String amount) {
        if (amount == null || amount.isEmpty()) {
            return new BigDecimal(0);
        }
        // Text that is not a decimal number throws NumberFormatException.
        return new BigDecimal(amount);
    }

    private int count(String table, String selection) {
        return count(table, selection, null);
    }

    /**
     * DatabaseUtils.queryNumEntries returns a long, which is cast to int; a null selection counts
     * every row.
     */
    private int count(String table, String selection, String[] selectionArgs) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, selection, selectionArgs);
    }

    /**
     * The newest write_date of the rows matching selection (all rows when null), or null when
     * none has one.
     */
    private String lastWriteDate(String table, String selection, String[] selectionArgs) {
        String lastDate = null;
        // MAX on a TEXT column compares the strings, which orders dates correctly only because
        // toServerDate stores them as "yyyy-MM-dd HH:mm:ss".
        Cursor cursor = getReadableDatabase().query(table, new String[]{"MAX(write_date)"}, selection,
                selectionArgs, null, null, null);
        // An aggregate query always returns one row; with no matching rows, or only NULL dates,
        // that row holds NULL and the method returns null.
        if (cursor.moveToFirst()) {
            lastDate = cursor.getString(0);
        }
        cursor.close();
        return lastDate;
    }

    /**
     * Reads one integer column of the matching rows, in the order SQLite returns them; a NULL cell
     * reads as 0.
     */
    private List<Integer> integers(String table, String column, String selection, String[] selectionArgs) {
        List<Integer> values = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{column}, selection, selectionArgs,
                null, null, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getInt(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Stores a record fetched from the server: the row with that server id is updated, or a new
     * row is inserted when there is none. Fetching a record twice therefore never doubles it.
     */
    private void saveServerRow(String table, int serverId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(serverId)};
        db.beginTransaction();
        try {
            // With no row for the server id, update returns 0 and the row is inserted. With server
            // id 12 stored, that row is updated and nothing is inserted. The transaction keeps the
            // update and the insert together so another writer cannot add the same id between
            // them.
            if (db.update(table, values, "id = ?", args) == 0) {
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * As saveServerRow, for tables that also hold changes made here (is_updated = 1): the server's
     * copy does not overwrite a change the server has not had yet.
     */
    private void saveServerRowKeepingLocalChanges(String table, int serverId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(serverId)};
        db.beginTransaction();
        try {
            // The method counts first instead of using the update-then-insert of saveServerRow: an
            // update that skips a row holding a local change also returns 0, and would then insert
            // a second row with the same server id.
            if (DatabaseUtils.queryNumEntries(db, table, "id = ?", args) == 0) {
                db.insert(table, null, values);
            } else {
                // A row whose is_updated is 1 is left as it is, so the change made here is still
                // there for the next upload.
                db.update(table, values, "id = ? AND (is_updated IS NULL OR is_updated = 0)", args);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Links a row made here to the record the server created from it. A download running at the
     * same time may already have stored that record as a row of its own; that copy is dropped, so
     * the record is in the table once.
     */
    private void linkToServer(String table, int serverId, int localId) {
        // Callers pass the server id the upload got back and the local _id of the row that was
        // sent.
        SQLiteDatabase db = getWritableDatabase();
        String server = String.valueOf(serverId);
        String local = String.valueOf(localId);
        ContentValues values = new ContentValues();
        values.put("id", serverId);
        values.put("is_updated", 0);
        db.beginTransaction();
        try {
            // The local row itself is excluded from the delete, so running the link again for a
            // row that already carries the server id keeps that row.
            db.delete(table, "id = ? AND _id != ?", new String[]{server, local});
            // The row now has a server id and is_updated 0, so it drops out of getLocalCreated...
            // and getLocalUpdated... and counts as a server row in the counts and sync dates.
            db.update(table, values, "_id = ?", new String[]{local});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Issues one DELETE per id inside one transaction, so either all the deletes take effect or
     * none does; an empty list deletes nothing.
     */
    private void deleteWhereIdIn(String table, String column, List<String> ids) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String id : ids) {
                db.delete(table, column + " = ?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- tbl_account_taxes

    public String getLastSyncDateOfTax() {
        // The newest write_date over all stored taxes, or null when the table is empty.
        return lastWriteDate(DbColls.AccountTaxes.TABLE_NAME, null, null);
    }

    public int getLocalCountOfTax() {
        return count(DbColls.AccountTaxes.TABLE_NAME, null);
    }

    public void addAccountTaxesToLocal(OAccountTax tax) {
        ContentValues values = new ContentValues();
        // The tax id goes into both ID and TAX_ID; ID is the column saveServerRow matches on,
        // while getTaxes reads TAX_ID.
        values.put(DbColls.AccountTaxes.ID, tax.getTax_id());
        values.put(DbColls.AccountTaxes.TAX_ID, tax.getTax_id());
        values.put(DbColls.AccountTaxes.TAX_NAME, tax.getTax_name());
        values.put(DbColls.AccountTaxes.TAX_AMOUNT, tax.getAmount());
        // The child tax ids share one TEXT cell, which getTaxes splits back into a list.
        values.put(DbColls.AccountTaxes.CHILD_TAX_IDS, joinIds(tax.getChild_tax_ids()));
        values.put(DbColls.AccountTaxes.AMOUNT_TYPE, tax.getAmount_type());
        // The two flags are stored as 1 or 0 and passed back to AccountTaxItems as ints by
        // getTaxes.
        values.put(DbColls.AccountTaxes.PRICE_INCLUDE, tax.isPriceInclude() ? 1 : 0);
        values.put(DbColls.AccountTaxes.AFFECT_BASE, tax.isAffect_base() ? 1 : 0);
        values.put(DbColls.AccountTaxes.WRITE_DATE, toServerDate(tax.getWrite_date()));
        saveServerRow(DbColls.AccountTaxes.TABLE_NAME, tax.getTax_id(), values);
    }

    /**
     * Returns every stored tax, in the order SQLite returns the rows; the amount is read back as a
     * double.
     */
    public List<AccountTaxItems> getTaxes() {
        List<AccountTaxItems> taxes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.AccountTaxes.TABLE_NAME, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            taxes.add(new AccountTaxItems(
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountTaxes.TAX_ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.AccountTaxes.TAX_NAME)),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.AccountTaxes.TAX_AMOUNT)),
                    splitIds(cursor.getString(cursor.getColumnIndex(DbColls.AccountTaxes.CHILD_TAX_IDS))),
                    cursor.getString(cursor.getColumnIndex(DbColls.AccountTaxes.WRITE_DATE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.AccountTaxes.AMOUNT_TYPE)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountTaxes.PRICE_INCLUDE)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountTaxes.AFFECT_BASE))));
        }
        cursor.close();
        return taxes;
    }

    /**
     * Removes every tax, so the next getLocalCountOfTax is 0 and getLastSyncDateOfTax is null.
     */
    public void deleteTaxes() {
        getWritableDatabase().delete(DbColls.AccountTaxes.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_Product_New

    private ContentValues productValues(OProducts product) {
        // Holds the columns the server copy of a product fills; it sets no is_updated or product
        // type, which addProductsToLocal_New adds itself.
        ContentValues values = new ContentValues();
        values.put(DbColls.Products_New.ID, product.getId());
        values.put(DbColls.Products_New.NAME, product.getName());
        values.put(DbColls.Products_New.TMPL_ID, product.getTmpl_id());
        values.put(DbColls.Products_New.INTERNAL_REFERENCE, product.getInternal_reference());
        // The sale price is stored as the text of the double, e.g. 2.5 as "2.5";
        // getProductForAutoComplete reads it back with getDouble.
        values.put(DbColls.Products_New.PRICE, String.valueOf(product.getSale_price()));
        values.put(DbColls.Products_New.QUANTITY, product.getQuantity());
        values.put(DbColls.Products_New.BARCODE, product.getBarcode());
        values.put(DbColls.Products_New.PRODUCT_IMAGE, product.getImage());
        // Stored as the text "true" or "false", not as 1 or 0.
        values.put(DbColls.Products_New.AVAILABLE_IN_POS, String.valueOf(product.isAvailable_in_POS()));
        values.put(DbColls.Products_New.INTERNAL_CATEGORY_ID, product.getCategory_id());
        values.put(DbColls.Products_New.INTERNAL_CATEGORY, product.getCategory_value());
        values.put(DbColls.Products_New.POS_CATEGORY_ID, product.getPOS_category_id());
        values.put(DbColls.Products_New.POS_CATEGORY, product.getPOS_category_value());
        values.put(DbColls.Products_New.TAXES, joinIds(product.getCustomer_taxes()));
        values.put(DbColls.Products_New.WRITE_DATE, toServerDate(product.getWrite_date()));
        return values;
    }

    /**
     * Stores a product fetched from the server in tbl_Product_New, the table the product screens,
     * the scanner and the product sync read.
     */
    public void addProductsToLocal_New(OProducts product) {
        ContentValues values = productValues(product);
        // is_updated 0 marks the row as matching the server.
        values.put(DbColls.Products_New.IS_UPDATED, 0);
        values.put(DbColls.Products_New.PRODUCT_TYPE, product.getType());
        // A product changed here and not yet sent keeps its local values; the server copy replaces
        // them only once updateProductState has cleared the mark.
        saveServerRowKeepingLocalChanges(DbColls.Products_New.TABLE_NAME, product.getId(), values);
    }

    public String getProductLastSyncDate_New() {
        // Only rows that are the server's copy count, because productFormValues also writes
        // write_date; a product made or edited here would otherwise move the sync point.
        return lastWriteDate(DbColls.Products_New.TABLE_NAME, SYNCED_ROW, null);
    }

    /**
     * Products stored from the server; the product sync pages through the server from here.
     */
    public int getLocalCountOfProduct_New() {
        // Rows made here have a NULL or 0 id and are left out, so they do not shift the offset
        // into the server's records.
        return count(DbColls.Products_New.TABLE_NAME, DbColls.Products_New.ID + " > 0");
    }

    /**
     * Server ids of the stored products, leaving out those made here.
     */
    public List<Integer> getLocalProductServerIds() {
        return integers(DbColls.Products_New.TABLE_NAME, DbColls.Products_New.ID,
                DbColls.Products_New.ID + " > 0", null);
    }

    /**
     * Local row ids of every product, both from the server and made here.
     */
    public List<Integer> getProducts_LocalIds() {
        return integers(DbColls.Products_New.TABLE_NAME, DbColls.Products_New._ID, null, null);
    }

    /**
     * Builds the items the product upload sends; selection picks which rows.
     */
    private List<ProductDetailsUpdateItems> productsToSend(String selection) {
        List<ProductDetailsUpdateItems> products = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.Products_New.TABLE_NAME, null, selection, null,
                null, null, null);
        while (cursor.moveToNext()) {
            ProductDetailsUpdateItems product = new ProductDetailsUpdateItems();
            product.set_id(cursor.getInt(cursor.getColumnIndex(DbColls.Products_New._ID)));
            // A product made here has a NULL server id, which getInt reads as 0.
            product.setId(cursor.getInt(cursor.getColumnIndex(DbColls.Products_New.ID)));
            product.setName(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.NAME)));
            product.setInternalRef(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.INTERNAL_REFERENCE)));
            product.setSalePrice(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRICE)));
            product.setBarcode(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.BARCODE)));
            product.setProductType(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRODUCT_TYPE)));
            product.setImage(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRODUCT_IMAGE)));
            product.setWrite_date(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.WRITE_DATE)));
            // A NULL is_updated reads as 0, so it counts as no pending change.
            product.setUpdated(cursor.getInt(cursor.getColumnIndex(DbColls.Products_New.IS_UPDATED)) == 1);
            products.add(product);
        }
        cursor.close();
        return products;
    }

    /**
     * Products made here that the server has not had yet.
     */
    public List<ProductDetailsUpdateItems> getLocalCreatedProduct() {
        return productsToSend(DbColls.Products_New.ID + " IS NULL OR " + DbColls.Products_New.ID + " = 0");
    }

    /**
     * Server products changed here whose change the server has not had yet.
     */
    public List<ProductDetailsUpdateItems> getLocalUpdatedProducts() {
        return productsToSend(DbColls.Products_New.ID + " > 0 AND " + DbColls.Products_New.IS_UPDATED + " = 1");
    }

    /**
     * Deletes every row whose server id is one of the given ids, compared as text.
     */
    public void deleteNotInServerProduct(List<String> serverIds) {
        deleteWhereIdIn(DbColls.Products_New.TABLE_NAME, DbColls.Products_New.ID, serverIds);
    }

    /**
     * Called once the server has created the product made here; see linkToServer.
     */
    public void updateProductServerId(int serverId, int localId) {
        linkToServer(DbColls.Products_New.TABLE_NAME, serverId, localId);
    }

    /**
     * The server has the product's change.
     */
    public void updateProductState(int localId) {
        // Once cleared, the row is again a server copy that addProductsToLocal_New may overwrite
        // and whose write_date counts in getProductLastSyncDate_New.
        ContentValues values = new ContentValues();
        values.put(DbColls.Products_New.IS_UPDATED, 0);
        getWritableDatabase().update(DbColls.Products_New.TABLE_NAME, values, DbColls.Products_New._ID + " = ?",
                new String[]{String.valueOf(localId)});
    }

    /**
     * Columns _id, id, name, image, internal_reference and price of every product; the caller
     * closes the cursor.
     */
    public Cursor getProductForList_New() {
        return getReadableDatabase().query(DbColls.Products_New.TABLE_NAME,
                new String[]{DbColls.Products_New._ID, DbColls.Products_New.ID, DbColls.Products_New.NAME,
                        DbColls.Products_New.PRODUCT_IMAGE, DbColls.Products_New.INTERNAL_REFERENCE,
                        DbColls.Products_New.PRICE},
                null, null, null, null, null);
    }

    /**
     * Returns a list holding the product with this local id, or an empty list when no row has it.
     */
    public List<ProductDetailsItems_New> getProductDetails_New(String localId) {
        List<ProductDetailsItems_New> products = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.Products_New.TABLE_NAME, null,
                DbColls.Products_New._ID + " = ?", new String[]{localId}, null, null, null);
        while (cursor.moveToNext()) {
            products.add(new ProductDetailsItems_New(
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.NAME)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.INTERNAL_REFERENCE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.BARCODE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRICE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRODUCT_IMAGE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRODUCT_TYPE))));
        }
        cursor.close();
        return products;
    }

    /**
     * The form columns carry no ID, so an update keeps the row's server id and an insert leaves it
     * NULL, which is what makes getLocalCreatedProduct pick the row up.
     */
    private ContentValues productFormValues(ProductDetailsUpdateItems product) {
        ContentValues values = new ContentValues();
        values.put(DbColls.Products_New.NAME, product.getName());
        values.put(DbColls.Products_New.INTERNAL_REFERENCE, product.getInternalRef());
        values.put(DbColls.Products_New.PRICE, product.getSalePrice());
        values.put(DbColls.Products_New.BARCODE, product.getBarcode());
        values.put(DbColls.Products_New.PRODUCT_TYPE, product.getProductType());
        values.put(DbColls.Products_New.PRODUCT_IMAGE, product.getImage());
        values.put(DbColls.Products_New.WRITE_DATE, toServerDate(product.getWrite_date()));
        // The caller's flag is stored as 1 or 0; a product edited here has to carry true to be
        // sent by getLocalUpdatedProducts.
        values.put(DbColls.Products_New.IS_UPDATED, product.isUpdated() ? 1 : 0);
        return values;
    }

    /**
     * True when at least one row had this local id.
     */
    public boolean updateProducts_New(ProductDetailsUpdateItems product, String localId) {
        return getWritableDatabase().update(DbColls.Products_New.TABLE_NAME, productFormValues(product),
                DbColls.Products_New._ID + " = ?", new String[]{localId}) > 0;
    }

    /**
     * A product made here: it has no server id until the product sync has sent it.
     */
    public boolean saveProducts_New(ProductDetailsUpdateItems product) {
        // insert returns -1 on failure, so true means a row was added.
        return getWritableDatabase().insert(DbColls.Products_New.TABLE_NAME, null, productFormValues(product)) > 0;
    }

    /**
     * Every stored product with its ids, name, barcode, price, image and taxes.
     */
    public List<OProducts> getProductForAutoComplete() {
        List<OProducts> products = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.Products_New.TABLE_NAME, null, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            OProducts product = new OProducts();
            product.set_id(cursor.getInt(cursor.getColumnIndex(DbColls.Products_New._ID)));
            product.setId(cursor.getInt(cursor.getColumnIndex(DbColls.Products_New.ID)));
            product.setName(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.NAME)));
            product.setBarcode(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.BARCODE)));
            // getDouble converts the stored text, so "2.5" comes back as 2.5.
            product.setSale_price(cursor.getDouble(cursor.getColumnIndex(DbColls.Products_New.PRICE)));
            product.setImage(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.PRODUCT_IMAGE)));
            // The joined tax ids are split back into the list of customer taxes.
            product.setCustomer_taxes(splitIds(cursor.getString(cursor.getColumnIndex(DbColls.Products_New.TAXES))));
            products.add(product);
        }
        cursor.close();
        return products;
    }

    /**
     * Empties both product tables, e.g. before products are fetched again in another language.
     */
    public void deleteProducts() {
        // Both product tables are emptied, so the product counts start again from 0 and the sync
        // dates from null.
        getWritableDatabase().delete(DbColls.Products_New.TABLE_NAME, null, null);
        getWritableDatabase().delete(DbColls.Products.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_Product

    /**
     * Stores a product fetched from the server in tbl_Product.
     */
    public void addProductsToLocal(OProducts product) {
        // Fills the same columns as productValues, but into tbl_Product; this table holds no
        // is_updated mark, so the plain saveServerRow is enough.
        ContentValues values = new ContentValues();
        values.put(DbColls.Products.ID, product.getId());
        values.put(DbColls.Products.NAME, product.getName());
        values.put(DbColls.Products.TMPL_ID, product.getTmpl_id());
        values.put(DbColls.Products.INTERNAL_REFERENCE, product.getInternal_reference());
        values.put(DbColls.Products.PRICE, String.valueOf(product.getSale_price()));
        values.put(DbColls.Products.QUANTITY, product.getQuantity());
        values.put(DbColls.Products.BARCODE, product.getBarcode());
        values.put(DbColls.Products.PRODUCT_IMAGE, product.getImage());
        values.put(DbColls.Products.AVAILABLE_IN_POS, String.valueOf(product.isAvailable_in_POS()));
        values.put(DbColls.Products.INTERNAL_CATEGORY_ID, product.getCategory_id());
        values.put(DbColls.Products.INTERNAL_CATEGORY, product.getCategory_value());
        values.put(DbColls.Products.POS_CATEGORY_ID, product.getPOS_category_id());
        values.put(DbColls.Products.POS_CATEGORY, product.getPOS_category_value());
        values.put(DbColls.Products.TAXES, joinIds(product.getCustomer_taxes()));
        values.put(DbColls.Products.WRITE_DATE, toServerDate(product.getWrite_date()));
        saveServerRow(DbColls.Products.TABLE_NAME, product.getId(), values);
    }

    public String getProductLastSyncDate() {
        // The newest write_date in tbl_Product over all rows, or null when it is empty.
        return lastWriteDate(DbColls.Products.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_barcode

    /**
     * Records the scanned barcodes for the customer.
     */
    public void addBarcode(List<BarcodeItem> barcodes, Integer customerId) {
        // The barcodes are written in one transaction, so a failure partway leaves none of them
        // stored.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (BarcodeItem barcode : barcodes) {
                ContentValues values = new ContentValues();
                values.put(DbColls.Barcode.PRODUCT_ID, barcode.getProductId());
                values.put(DbColls.Barcode.BARCODE, barcode.getBarcode());
                // Every barcode of the call is tied to the same customer id.
                values.put(DbColls.Barcode.CUST_ID, customerId);
                db.insert(DbColls.Barcode.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The barcodes recorded for the customer, in the order they were scanned.
     */
    public List<BarcodeItem> getBarcodes(Integer customerId) {
        List<BarcodeItem> barcodes = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.Barcode.TABLE_NAME, null,
                DbColls.Barcode.CUST_ID + " = ?", new String[]{String.valueOf(customerId)}, null, null, "rowid");
        while (cursor.moveToNext()) {
            barcodes.add(new BarcodeItem(cursor.getString(cursor.getColumnIndex(DbColls.Barcode.BARCODE)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.Barcode.PRODUCT_ID))));
        }
        cursor.close();
        return barcodes;
    }

    /**
     * Forgets the barcodes recorded for the customer, once they are on an order.
     */
    public void deleteBarcodes(Integer customerId) {
        // Deletes every barcode row of this customer id, whatever product it names.
        getWritableDatabase().delete(DbColls.Barcode.TABLE_NAME, DbColls.Barcode.CUST_ID + " = ?",
                new String[]{String.valueOf(customerId)});
    }

    // ---------------------------------------------------------------- tbl_Customer

    private List<Integer> customerServerIds() {
        // Server ids of the stored customers, leaving out those made here.
        return integers(DbColls.Customer.TABLE_NAME, DbColls.Customer.ID, DbColls.Customer.ID + " > 0", null);
    }

    /**
     * The store is already the user's own (its name ends with the user id), so every customer
     * here is this user's.
     */
    public List<Integer> getCustomer_serverIds(String appUserId) {
        return customerServerIds();
    }

    /**
     * Returns the same list as getCustomer_serverIds.
     */
    public List<Integer> getLocalCustomerServerIds() {
        return customerServerIds();
    }

    /**
     * Carries no ID column, so updateCustomers keeps the row's server id and saveCustomers leaves
     * it NULL, which marks a customer made here.
     */
    private ContentValues customerValues(CustomerSyncItems customer) {
        ContentValues values = new ContentValues();
        values.put(DbColls.Customer.NAME, customer.getName());
        values.put(DbColls.Customer.IMAGE, customer.getImage());
        values.put(DbColls.Customer.EMAIL, customer.getEmail());
        values.put(DbColls.Customer.WEBSITE, customer.getWebsite());
        values.put(DbColls.Customer.PHONE, customer.getPhone());
        values.put(DbColls.Customer.MOBILE, customer.getMobile());
        values.put(DbColls.Customer.STREET, customer.getStreet());
        values.put(DbColls.Customer.STREET2, customer.getStreet1());
        values.put(DbColls.Customer.CITY, customer.getCity());
        // No country id leaves the stored country as it is.
        if (customer.getCountry_id() != null) {
            values.put(DbColls.Customer.COUNTRY_ID, customer.getCountry_id());
            values.put(DbColls.Customer.COUNTRY_NAME, customer.getCountry_name());
        }
        values.put(DbColls.Customer.INTERNAL_NOTE, customer.getInternal_notes());
        // The date is turned into the server's text form like every other write_date here.
        values.put(DbColls.Customer.WRITE_DATE, toServerDate(customer.getWrite_date()));
        // The caller's flag is stored as 1 or 0; a customer edited here has to carry true to be
        // listed by getLocalUpdatedCustomers.
        values.put(DbColls.Customer.IS_UPDATED, customer.isUpdated() ? 1 : 0);
        return values;
    }

    /**
     * Stores a customer fetched from the server.
     */
    public void addCustomCustToLocal(CustomerSyncItems customer) {
        ContentValues values = customerValues(customer);
        // The server id is added only on this path, so the row is found again by it on the next
        // download.
        values.put(DbColls.Customer.ID, customer.getCust_id());
        // Unlike addCustomersToLocal, is_updated comes from the item, and a stored customer that
        // holds an unsent change is not overwritten.
        saveServerRowKeepingLocalChanges(DbColls.Customer.TABLE_NAME, customer.getCust_id(), values);
    }

    /**
     * Stores a customer fetched from the server.
     */
    public void addCustomersToLocal(OPartners partner) {
        ContentValues values = new ContentValues();
        values.put(DbColls.Customer.ID, partner.getId());
        // is_updated 0 marks the row as the server's copy.
        values.put(DbColls.Customer.IS_UPDATED, 0);
        values.put(DbColls.Customer.PARENT_ID, partner.getParent_id());
        values.put(DbColls.Customer.NAME, partner.getName());
        values.put(DbColls.Customer.STREET, partner.getStreet());
        values.put(DbColls.Customer.STREET2, partner.getStreet2());
        values.put(DbColls.Customer.CITY, partner.getCity());
        values.put(DbColls.Customer.WEBSITE, partner.getWebsite());
        values.put(DbColls.Customer.PHONE, partner.getPhone());
        values.put(DbColls.Customer.MOBILE, partner.getMobile());
        values.put(DbColls.Customer.EMAIL, partner.getEmail());
        values.put(DbColls.Customer.COUNTRY_ID, partner.getCountry_id());
        values.put(DbColls.Customer.COUNTRY_NAME, partner.getCountry_name());
        values.put(DbColls.Customer.INTERNAL_NOTE, partner.getComment());
        values.put(DbColls.Customer.IMAGE, partner.getImage());
        // Stored as the text "true" or "false".
        values.put(DbColls.Customer.IS_COMPANY, String.valueOf(partner.isIs_company()));
        values.put(DbColls.Customer.WRITE_DATE, toServerDate(partner.getWrite_date()));
        // A customer with an unsent change made here keeps its local values.
        saveServerRowKeepingLocalChanges(DbColls.Customer.TABLE_NAME, partner.getId(), values);
    }

    /**
     * Deletes every customer row whose server id is one of the given ids;
     * deleteNotInServerCustomer does the same.
     */
    public void deleteNotInServer(List<String> serverIds) {
        deleteWhereIdIn(DbColls.Customer.TABLE_NAME, DbColls.Customer.ID, serverIds);
    }

    public void deleteNotInServerCustomer(List<String> serverIds) {
        deleteWhereIdIn(DbColls.Customer.TABLE_NAME, DbColls.Customer.ID, serverIds);
    }

    /**
     * getCustomCustLastSyncDate, getCustomerLastSyncDate_New and getLastSyncDateOfCustomer run the
     * same query and return the same value. Only server copies count, because local edits also
     * write write_date.
     */
    public String getCustomCustLastSyncDate() {
        return lastWriteDate(DbColls.Customer.TABLE_NAME, SYNCED_ROW, null);
    }

    public String getCustomerLastSyncDate_New() {
        return lastWriteDate(DbColls.Customer.TABLE_NAME, SYNCED_ROW, null);
    }

    public String getLastSyncDateOfCustomer() {
        return lastWriteDate(DbColls.Customer.TABLE_NAME, SYNCED_ROW, null);
    }

    /**
     * Customers stored from the server; the customer sync pages through the server from here.
     */
    public int getLocalCountOfCustomer() {
        // Rows made here have a NULL or 0 id and are left out, so they do not shift the offset.
        return count(DbColls.Customer.TABLE_NAME, DbColls.Customer.ID + " > 0");
    }

    /**
     * Reads every column of the matching customers in the order CustomerDetailsItems takes them; a
     * NULL server id reads as 0.
     */
    private List<CustomerDetailsItems> customerDetails(String selection, String[] selectionArgs) {
        List<CustomerDetailsItems> customers = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.Customer.TABLE_NAME, null, selection, selectionArgs,
                null, null, null);
        while (cursor.moveToNext()) {
            customers.add(new CustomerDetailsItems(
                    cursor.getInt(cursor.getColumnIndex(DbColls.Customer._ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.Customer.ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.NAME)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.IMAGE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.EMAIL)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.WEBSITE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.PHONE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.MOBILE)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.STREET)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.STREET2)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.CITY)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.COUNTRY_NAME)),
                    cursor.getString(cursor.getColumnIndex(DbColls.Customer.INTERNAL_NOTE))));
        }
        cursor.close();
        return customers;
    }

    /**
     * Customers made here that the server has not had yet.
     */
    public List<CustomerDetailsItems> getLocalCreatedCustomers() {
        return customerDetails(DbColls.Customer.ID + " IS NULL OR " + DbColls.Customer.ID + " = 0", null);
    }

    /**
     * Server customers changed here whose change the server has not had yet.
     */
    public List<CustomerDetailsItems> getLocalUpdatedCustomers() {
        return customerDetails(DbColls.Customer.ID + " > 0 AND " + DbColls.Customer.IS_UPDATED + " = 1", null);
    }

    /**
     * Called once the server has created the customer made here; see linkToServer.
     */
    public void updateCustomerServerId(int serverId, int localId) {
        linkToServer(DbColls.Customer.TABLE_NAME, serverId, localId);
    }

    /**
     * The server has the customer's change.
     */
    public void updateCustomerState(int localId) {
        // Once cleared, the row is again a server copy that the customer download may overwrite.
        ContentValues values = new ContentValues();
        values.put(DbColls.Customer.IS_UPDATED, 0);
        getWritableDatabase().update(DbColls.Customer.TABLE_NAME, values, DbColls.Customer._ID + " = ?",
                new String[]{String.valueOf(localId)});
    }

    /**
     * Columns _id, id, name, image, website and email of every customer; the caller closes the
     * cursor.
     */
    public Cursor getCustomersForList() {
        return getReadableDatabase().query(DbColls.Customer.TABLE_NAME,
                new String[]{DbColls.Customer._ID, DbColls.Customer.ID, DbColls.Customer.NAME,
                        DbColls.Customer.IMAGE, DbColls.Customer.WEBSITE, DbColls.Customer.EMAIL},
                null, null, null, null, null);
    }

    /**
     * Returns a list holding the customer with this local id, or an empty list when no row has it.
     */
    public List<CustomerDetailsItems> getCustomerDetails_New(String localId) {
        return customerDetails(DbColls.Customer._ID + " = ?", new String[]{localId});
    }

    /**
     * True when at least one row had this local id; with no country id in the item, the stored
     * country columns stay as they were.
     */
    public boolean updateCustomers(CustomerSyncItems customer, String localId) {
        return getWritableDatabase().update(DbColls.Customer.TABLE_NAME, customerValues(customer),
                DbColls.Customer._ID + " = ?", new String[]{localId}) > 0;
    }

    /**
     * A customer made here: it has no server id until the customer sync has sent it.
     */
    public boolean saveCustomers(CustomerSyncItems customer) {
        // insert returns -1 on failure, so true means a row was added.
        return getWritableDatabase().insert(DbColls.Customer.TABLE_NAME, null, customerValues(customer)) > 0;
    }

    /**
     * Removes every customer, including those made here that were not uploaded yet.
     */
    public void deleteCustomers() {
        getWritableDatabase().delete(DbColls.Customer.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_Pos_Category

    public String getLastPosCategorySyncDate() {
        // The newest write_date over all POS categories, or null when the table is empty.
        return lastWriteDate(DbColls.PosCategory.TABLE_NAME, null, null);
    }

    public int getLocalCountOfPosCategory() {
        return count(DbColls.PosCategory.TABLE_NAME, null);
    }

    /**
     * The server id is the key, so a category fetched again is updated in place.
     */
    public void addPosCategoryToLocal(OPosCategory category) {
        ContentValues values = new ContentValues();
        values.put(DbColls.PosCategory.ID, category.getId());
        values.put(DbColls.PosCategory.NAME, category.getName());
        values.put(DbColls.PosCategory.WRITE_DATE, toServerDate(category.getWrite_date()));
        saveServerRow(DbColls.PosCategory.TABLE_NAME, category.getId(), values);
    }

    /**
     * Removes every POS category, so the count starts again from 0.
     */
    public void deletePosCateg() {
        getWritableDatabase().delete(DbColls.PosCategory.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_Product_Category

    public String getLastProductCategorySyncDate() {
        // The newest write_date over all product categories, or null when the table is empty.
        return lastWriteDate(DbColls.ProductCategory.TABLE_NAME, null, null);
    }

    public int getLocalCountOfProductCategory() {
        return count(DbColls.ProductCategory.TABLE_NAME, null);
    }

    /**
     * The server id is the key, so a category fetched again is updated in place.
     */
    public void addProductCategToLocal(OProductCategory category) {
        ContentValues values = new ContentValues();
        values.put(DbColls.ProductCategory.ID, category.getId());
        values.put(DbColls.ProductCategory.NAME, category.getName());
        values.put(DbColls.ProductCategory.WRITE_DATE, toServerDate(category.getWrite_date()));
        saveServerRow(DbColls.ProductCategory.TABLE_NAME, category.getId(), values);
    }

    /**
     * Removes every product category, so the count starts again from 0.
     */
    public void deleteProductCateg() {
        getWritableDatabase().delete(DbColls.ProductCategory.TABLE_NAME, null, null);
    }

    // ---------------------------------------------------------------- tbl_pos_config

    public String getPosConfigLastSyncDate() {
        // The newest write_date over all POS configurations, or null when the table is empty.
        return lastWriteDate(DbColls.PosConfig.TABLE_NAME, null, null);
    }

    public int getLocalCountOfPosConfig() {
        return count(DbColls.PosConfig.TABLE_NAME, null);
    }

    /**
     * The configuration id is written to both ID, the key saveServerRow matches, and CONFIG_ID,
     * which getJournalIds queries. The journal ids are joined into one cell and cash control is
     * stored as "true" or "false".
     */
    public void addPosConfigToLocal(int id, String name, List journalIds, boolean cashControl, String writeDate) {
        ContentValues values = new ContentValues();
        values.put(DbColls.PosConfig.ID, id);
        values.put(DbColls.PosConfig.CONFIG_ID, id);
        values.put(DbColls.PosConfig.CONFIG_NAME, name);
        values.put(DbColls.PosConfig.JOURNAL_IDS, joinIds(journalIds));
        values.put(DbColls.PosConfig.CASH_CONTROL, String.valueOf(cashControl));
        values.put(DbColls.PosConfig.WRITE_DATE, toServerDate(writeDate));
        saveServerRow(DbColls.PosConfig.TABLE_NAME, id, values);
    }

    /**
     * Server ids of the payment journals of the POS configuration.
     */
    public List<String> getJournalIds(int configId) {
        // Reads the first row with this configuration id. A stored "3,5" gives ["3", "5"]; an
        // unknown configuration or an empty cell gives an empty list.
        List<String> journalIds = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.PosConfig.TABLE_NAME,
                new String[]{DbColls.PosConfig.JOURNAL_IDS}, DbColls.PosConfig.CONFIG_ID + " = ?",
                new String[]{String.valueOf(configId)}, null, null, null);
        if (cursor.moveToFirst()) {
            for (Integer journalId : splitIds(cursor.getString(0))) {
                journalIds.add(String.valueOf(journalId));
            }
        }
        cursor.close();
        return journalIds;
    }

    // ---------------------------------------------------------------- tbl_account_journal

    public String getAccJrLastSyncDate() {
        // The newest write_date over all journals, or null when the table is empty.
        return lastWriteDate(DbColls.AccountJournal.TABLE_NAME, null, null);
    }

    public int getLocalCountOfAccJr() {
        return count(DbColls.AccountJournal.TABLE_NAME, null);
    }

    /**
     * The server id is the key, so a journal fetched again is updated in place.
     */
    public void addAccountJournalLocal(int id, String name, String type, String writeDate, int accountId) {
        ContentValues values = new ContentValues();
        values.put(DbColls.AccountJournal.ID, id);
        values.put(DbColls.AccountJournal.NAME, name);
        values.put(DbColls.AccountJournal.TYPE, type);
        values.put(DbColls.AccountJournal.ACCOUNT_ID, accountId);
        values.put(DbColls.AccountJournal.WRITE_DATE, toServerDate(writeDate));
        saveServerRow(DbColls.AccountJournal.TABLE_NAME, id, values);
    }

    /**
     * The journals with these server ids, in the order the ids are given.
     */
    public List<AccountJournalItems> getAccountJournals(List<String> ids) {
        // Runs one query per id, and ids with no stored journal are skipped: for ["3", "9"] with
        // only journal 3 stored, the list holds one item.
        List<AccountJournalItems> journals = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        for (String id : ids) {
            Cursor cursor = db.query(DbColls.AccountJournal.TABLE_NAME,
                    new String[]{DbColls.AccountJournal.ID, DbColls.AccountJournal.NAME,
                            DbColls.AccountJournal.ACCOUNT_ID},
                    DbColls.AccountJournal.ID + " = ?", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                // The columns come in the order of the projection: id, name, account id.
                journals.add(new AccountJournalItems(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
            cursor.close();
        }
        return journals;
    }

    // ---------------------------------------------------------------- tbl_account_bank_journal

    public String getAccBankJrLastSyncDate() {
        // The newest write_date over all bank statements, or null when the table is empty.
        return lastWriteDate(DbColls.AccountBankJournal.TABLE_NAME, null, null);
    }

    public int getLocalCountOfAccBankJr() {
        return count(DbColls.AccountBankJournal.TABLE_NAME, null);
    }

    /**
     * Stores a bank statement (account.bank.statement) of a journal in a POS session.
     */
    public void addAccountBankJournalLocal(int statementId, int journalId, int posSessionId, String writeDate) {
        // The statement id is the key, and the journal and session ids are what GetStatementId
        // looks it up by.
        ContentValues values = new ContentValues();
        values.put(DbColls.AccountBankJournal.ID, statementId);
        values.put(DbColls.AccountBankJournal.JOURNAL_ID, journalId);
        values.put(DbColls.AccountBankJournal.SESSION_ID, posSessionId);
        values.put(DbColls.AccountBankJournal.WRITE_DATE, toServerDate(writeDate));
        saveServerRow(DbColls.AccountBankJournal.TABLE_NAME, statementId, values);
    }

    /**
     * The bank statement that payments into the journal go to in the session, or 0 when it has
     * not been synced.
     */
    public int GetStatementId(String journalId, String sessionId) {
        // Reads the first row matching both ids; with no such row the result stays 0.
        int statementId = 0;
        Cursor cursor = getReadableDatabase().query(DbColls.AccountBankJournal.TABLE_NAME,
                new String[]{DbColls.AccountBankJournal.ID},
                DbColls.AccountBankJournal.JOURNAL_ID + " = ? AND " + DbColls.AccountBankJournal.SESSION_ID + " = ?",
                new String[]{journalId, sessionId}, null, null, null);
        if (cursor.moveToFirst()) {
            statementId = cursor.getInt(0);
        }
        cursor.close();
        return statementId;
    }

    // ---------------------------------------------------------------- pos_order

    private ContentValues orderValues(Db_POS_Order order) {
        // Holds every order column, including the server id from getId, which is 0 or NULL for an
        // order made here. The amounts are written with toPlainString, so they are stored as plain
        // decimal text without an exponent.
        ContentValues values = new ContentValues();
        values.put(DbColls.PosOrders.ID, order.getId());
        values.put(DbColls.PosOrders.NAME, order.getName());
        values.put(DbColls.PosOrders.DATE_ORDER, order.getDate_order());
        values.put(DbColls.PosOrders.SESSION_ID, order.getSession_id());
        values.put(DbColls.PosOrders.SESSION_NAME, order.getSession_name());
        values.put(DbColls.PosOrders.PARTNER_ID, order.getPartner_id());
        values.put(DbColls.PosOrders.PARTNER_NAME, order.getPartner_name());
        values.put(DbColls.PosOrders.USER_ID, order.getUser_id());
        values.put(DbColls.PosOrders.USER_NAME, order.getUser_name());
        values.put(DbColls.PosOrders.SALE_JOURNAL_ID, order.getSale_journal_id());
        values.put(DbColls.PosOrders.SALE_JOURNAL_NAME, order.getSale_journal_name());
        values.put(DbColls.PosOrders.STATE, order.getState());
        values.put(DbColls.PosOrders.AMOUNT_PAID, order.getAmount_paid().toPlainString());
        values.put(DbColls.PosOrders.AMOUNT_RETURN, order.getAmount_return().toPlainString());
        values.put(DbColls.PosOrders.AMOUNT_TAX, order.getAmount_tax().toPlainString());
        values.put(DbColls.PosOrders.AMOUNT_TOTAL, order.getAmount_total().toPlainString());
        values.put(DbColls.PosOrders.WRITE_DATE, toServerDate(order.getWrite_date()));
        // The boolean is stored as 1 or 0, which orderFromCursor reads back as == 1.
        values.put(DbColls.PosOrders.IS_UPDATED, order.isUpdated());
        return values;
    }

    /**
     * The cursor must be on a row of a query that returned every column. Amounts never written
     * come back as zero through toBigDecimal, and a NULL server id reads as 0.
     */
    private Db_POS_Order orderFromCursor(Cursor cursor) {
        return new Db_POS_Order(
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders._ID)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.ID)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.NAME)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.DATE_ORDER)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.SESSION_ID)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.SESSION_NAME)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.PARTNER_ID)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.PARTNER_NAME)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.USER_ID)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.USER_NAME)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.SALE_JOURNAL_ID)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.SALE_JOURNAL_NAME)),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.STATE)),
                toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_PAID))),
                toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_RETURN))),
                toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_TAX))),
                toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_TOTAL))),
                cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.WRITE_DATE)),
                cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.IS_UPDATED)) == 1);
    }

    /**
     * Server ids of the session's stored orders, leaving out orders made here.
     */
    public List<Integer> getPosOrders_serverIds(String sessionId) {
        return integers(DbColls.PosOrders.TABLE_NAME, DbColls.PosOrders.ID,
                DbColls.PosOrders.SESSION_ID + " = ? AND " + DbColls.PosOrders.ID + " > 0", new String[]{sessionId});
    }

    /**
     * Each delete also matches the session, so an order with the same server id in another session
     * is kept.
     */
    public void deleteOrderNotInServer(List<String> serverIds, String sessionId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String serverId : serverIds) {
                db.delete(DbColls.PosOrders.TABLE_NAME,
                        DbColls.PosOrders.ID + " = ? AND " + DbColls.PosOrders.SESSION_ID + " = ?",
                        new String[]{serverId, sessionId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the orders: one with a local id updates that row, one with a server id already stored
     * updates that row, any other is inserted.
     */
    public boolean addOrdersToLocal(List<Db_POS_Order> orders) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Db_POS_Order order : orders) {
                ContentValues values = orderValues(order);
                int updated = 0;
                // A local id takes precedence: an order read from this table and edited here
                // carries its _id and is updated in that row.
                if (order.get_id() > 0) {
                    updated = db.update(DbColls.PosOrders.TABLE_NAME, values, DbColls.PosOrders._ID + " = ?",
                            new String[]{String.valueOf(order.get_id())});
                } else if (order.getId() > 0) {
                    updated = db.update(DbColls.PosOrders.TABLE_NAME, values, DbColls.PosOrders.ID + " = ?",
                            new String[]{String.valueOf(order.getId())});
                }
                // When neither id matches a row, the order is inserted with a new local id. An
                // order with both ids 0 becomes a row that LOCAL_ORDER selects for upload.
                if (updated == 0) {
                    db.insert(DbColls.PosOrders.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Returns true whenever no exception was thrown.
        return true;
    }

    public String getOrdersLastSyncDate(String sessionId) {
        // Only the session's orders with a server id count, so the date of an order made here does
        // not move the sync point.
        return lastWriteDate(DbColls.PosOrders.TABLE_NAME,
                DbColls.PosOrders.SESSION_ID + " = ? AND " + DbColls.PosOrders.ID + " > 0", new String[]{sessionId});
    }

    /**
     * Local ids of the orders made here that are waiting for upload, in any session.
     */
    public List<Integer> getPosOrders_LocalIds() {
        return integers(DbColls.PosOrders.TABLE_NAME, DbColls.PosOrders._ID, LOCAL_ORDER, null);
    }

    /**
     * Whether an order made here in the session is still a draft (not paid).
     */
    public boolean isDraftOrdersAvail(String sessionId) {
        // LOCAL_ORDER carries its own parentheses, so its OR does not swallow the session and
        // state conditions that follow.
        return count(DbColls.PosOrders.TABLE_NAME, LOCAL_ORDER + " AND " + DbColls.PosOrders.SESSION_ID
                + " = ? AND " + DbColls.PosOrders.STATE + " = ?", new String[]{sessionId, "draft"}) > 0;
    }

    /**
     * The orders made here in the session, waiting for upload.
     */
    public List<OrderSyncItems> getLocalCreatedOrders(String sessionId) {
        // Reads the orders the upload sends; amounts never written come back as zero.
        List<OrderSyncItems> orders = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.PosOrders.TABLE_NAME, null,
                LOCAL_ORDER + " AND " + DbColls.PosOrders.SESSION_ID + " = ?", new String[]{sessionId},
                null, null, null);
        while (cursor.moveToNext()) {
            orders.add(new OrderSyncItems(
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders._ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.NAME)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.PARTNER_ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.DATE_ORDER)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrders.SESSION_ID)),
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_PAID))),
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_RETURN))),
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_TAX))),
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrders.AMOUNT_TOTAL)))));
        }
        cursor.close();
        return orders;
    }

    /**
     * Drops the orders the server has accepted, by local id.
     */
    public void deleteSyncedOrders(List<String> localIds) {
        // The lines and payments of these orders are kept apart and dropped with the same local
        // ids by deleteSyncedLines and deleteStatements.
        deleteWhereIdIn(DbColls.PosOrders.TABLE_NAME, DbColls.PosOrders._ID, localIds);
    }

    /**
     * Returns every order of the session, both those made here and those from the server.
     */
    public List<Db_POS_Order> getAllOrdersBySession(Integer sessionId) {
        List<Db_POS_Order> orders = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.PosOrders.TABLE_NAME, null,
                DbColls.PosOrders.SESSION_ID + " = ?", new String[]{String.valueOf(sessionId)}, null, null, null);
        while (cursor.moveToNext()) {
            orders.add(orderFromCursor(cursor));
        }
        cursor.close();
        return orders;
    }

    /**
     * Sets the given columns (e.g. state, amount_paid, amount_return) of the order with this local
     * id; returns the number of rows changed.
     */
    public int updateSo(ContentValues values, String localOrderId) {
        // Only the columns in values change; the others keep their stored values.
        return getWritableDatabase().update(DbColls.PosOrders.TABLE_NAME, values, DbColls.PosOrders._ID + " = ?",
                new String[]{localOrderId});
    }

    /**
     * The order's total and tax as stored on the order, and the sum of the payments stored for it.
     */
    public AmountInfo GetAmountInfo(int localOrderId) {
        // When no order has this local id, the total and tax are not set on the AmountInfo.
        AmountInfo amountInfo = new AmountInfo();
        SQLiteDatabase db = getReadableDatabase();
        String[] args = {String.valueOf(localOrderId)};
        Cursor order = db.query(DbColls.PosOrders.TABLE_NAME,
                new String[]{DbColls.PosOrders.AMOUNT_TOTAL, DbColls.PosOrders.AMOUNT_TAX},
                DbColls.PosOrders._ID + " = ?", args, null, null, null);
        if (order.moveToFirst()) {
            amountInfo.setTotalAmount(toBigDecimal(order.getString(0)));
            amountInfo.setTaxAmount(toBigDecimal(order.getString(1)));
        }
        order.close();
        BigDecimal paidAmount = new BigDecimal(0);
        // Payment rows keep the local order id in ORDER_ID, as addPaymentInfo writes it, so the
        // same argument selects them.
        Cursor payments = db.query(DbColls.AccountBankStatementLine.TABLE_NAME,
                new String[]{DbColls.AccountBankStatementLine.AMOUNT_PAID},
                DbColls.AccountBankStatementLine.ORDER_ID + " = ?", args, null, null, null);
        while (payments.moveToNext()) {
            // The payments are summed as BigDecimal, so two payments "30" and "20.5" give exactly
            // 50.5.
            paidAmount = paidAmount.add(toBigDecimal(payments.getString(0)));
        }
        payments.close();
        amountInfo.setPaidAmount(paidAmount);
        return amountInfo;
    }

    // ---------------------------------------------------------------- pos_order_line

    /**
     * Server ids of the stored lines of these orders (given by server id).
     */
    public List<Integer> getPosOrderLine_ServerIds(List<String> orderServerIds) {
        // Runs one query per order; lines made here, which have no server id, are left out.
        List<Integer> lineIds = new ArrayList<>();
        for (String orderServerId : orderServerIds) {
            lineIds.addAll(integers(DbColls.PosOrderLine.TABLE_NAME, DbColls.PosOrderLine.ID,
                    DbColls.PosOrderLine.ORDER_ID + " = ? AND " + DbColls.PosOrderLine.ID + " > 0",
                    new String[]{orderServerId}));
        }
        return lineIds;
    }

    /**
     * Deletes every line whose own server id is one of the given ids.
     */
    public void deleteOrderLinesNotInServerId(List<String> lineServerIds) {
        deleteWhereIdIn(DbColls.PosOrderLine.TABLE_NAME, DbColls.PosOrderLine.ID, lineServerIds);
    }

    /**
     * Deletes every line of each given order server id, whichever lines those are.
     */
    public void deleteOrderLinesNotInServerByOrderId(List<String> orderServerIds) {
        deleteWhereIdIn(DbColls.PosOrderLine.TABLE_NAME, DbColls.PosOrderLine.ORDER_ID, orderServerIds);
    }

    /**
     * Stores the lines: one with a server id already stored updates that row, one with a local id
     * updates that row, any other is inserted. A line that names only its order's server id is
     * tied to that order's local row, so it is found by local order id like the lines made here.
     * isLineUpdated is stored with every line: true for lines changed here, false for lines as
     * the server has them.
     */
    public void updateOrderLineLocal(List<Db_OrderLines> lines, boolean isLineUpdated) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Db_OrderLines line : lines) {
                ContentValues values = new ContentValues();
                values.put(DbColls.PosOrderLine.ID, line.getId());
                values.put(DbColls.PosOrderLine.ORDER_ID, line.getOrder_id());
                values.put(DbColls.PosOrderLine.ORDER_NAME, line.getOrder_name());
                values.put(DbColls.PosOrderLine.PRODUCT_ID, line.getProduct_id());
                values.put(DbColls.PosOrderLine.PRODUCT_NAME, line.getProductName());
                values.put(DbColls.PosOrderLine.QUANTITY, line.getQty());
                values.put(DbColls.PosOrderLine.PRICE_UNIT, line.getPrice());
                values.put(DbColls.PosOrderLine.TAX_IDS, joinIds(line.getTax_ids()));
                values.put(DbColls.PosOrderLine.DISCOUNT, line.getDiscount());
                // The subtotals are set only when present, so updating a row with a line that
                // lacks them keeps the stored subtotals.
                if (line.getPrice_subtotal() != null) {
                    values.put(DbColls.PosOrderLine.PRICE_SUBTOTAL, line.getPrice_subtotal().toPlainString());
                }
                if (line.getPrice_subtotal_incl() != null) {
                    values.put(DbColls.PosOrderLine.PRICE_SUBTOTAL_INC, line.getPrice_subtotal_incl().toPlainString());
                }
                // Stored as 1 or 0, and read back by getOrderLinesByLocalOrderId as == 1.
                values.put(DbColls.PosOrderLine.IS_LINE_UPDATED, isLineUpdated);
                values.put(DbColls.PosOrderLine.WRITE_DATE, toServerDate(line.getWrite_date()));

                int localOrderId = line.getLocal_order_id();
                // A line from the server names its order only by server id. For example, a line of
                // order 57 with local order id 0 gets the _id of the stored order whose id is 57,
                // and keeps 0 when that order is not stored.
                if (localOrderId == 0 && line.getOrder_id() > 0) {
                    List<Integer> orderIds = integers(DbColls.PosOrders.TABLE_NAME, DbColls.PosOrders._ID,
                            DbColls.PosOrders.ID + " = ?", new String[]{String.valueOf(line.getOrder_id())});
                    if (!orderIds.isEmpty()) {
                        localOrderId = orderIds.get(0);
                    }
                }
                values.put(DbColls.PosOrderLine.LOCAL_ORDER_ID, localOrderId);

                int updated = 0;
                // A line with a server id is first matched on it, so downloading it again updates
                // it in place.
                if (line.getId() > 0) {
                    updated = db.update(DbColls.PosOrderLine.TABLE_NAME, values, DbColls.PosOrderLine.ID + " = ?",
                            new String[]{String.valueOf(line.getId())});
                }
                // A line made here, or a server line not yet matched by server id, is then matched
                // on its local id.
                if (updated == 0 && line.get_id() > 0) {
                    updated = db.update(DbColls.PosOrderLine.TABLE_NAME, values, DbColls.PosOrderLine._ID + " = ?",
                            new String[]{String.valueOf(line.get_id())});
                }
                // When neither id matches, the line is inserted; for example, a new server line
                // with id 900 and local id 0 becomes a new row.
                if (updated == 0) {
                    db.insert(DbColls.PosOrderLine.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The lines of the order with this local id, as the upload sends them.
     */
    public List<OrderLineSyncItems> getPosOrderLinesByLocalOrderId(int localOrderId) {
        // A NULL subtotal reads as 0.0 through getDouble, and a NULL server id as 0.
        List<OrderLineSyncItems> lines = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.PosOrderLine.TABLE_NAME, null,
                DbColls.PosOrderLine.LOCAL_ORDER_ID + " = ?", new String[]{String.valueOf(localOrderId)},
                null, null, null);
        while (cursor.moveToNext()) {
            lines.add(new OrderLineSyncItems(
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine._ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.LOCAL_ORDER_ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.ORDER_ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.PRODUCT_ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.PRODUCT_NAME)),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.QUANTITY)),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.DISCOUNT)),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_UNIT)),
                    splitIds(cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.TAX_IDS))),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_SUBTOTAL)),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_SUBTOTAL_INC))));
        }
        cursor.close();
        return lines;
    }

    /**
     * Drops the lines of the orders the server has accepted, by local order id.
     */
    public void deleteSyncedLines(List<String> localOrderIds) {
        // Deletes every line whose local order id is one of the given ids.
        deleteWhereIdIn(DbColls.PosOrderLine.TABLE_NAME, DbColls.PosOrderLine.LOCAL_ORDER_ID, localOrderIds);
    }

    /**
     * The lines of the order with this local id. Only the stored columns are filled; a negative
     * quantity marks a return line.
     */
    public List<Db_OrderLines> getOrderLinesByLocalOrderId(int localOrderId) {
        List<Db_OrderLines> lines = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.PosOrderLine.TABLE_NAME, null,
                DbColls.PosOrderLine.LOCAL_ORDER_ID + " = ?", new String[]{String.valueOf(localOrderId)},
                null, null, null);
        while (cursor.moveToNext()) {
            // The quantity is read once and used both as the line's quantity and for the return
            // flag.
            double qty = cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.QUANTITY));
            // Values the table does not hold are passed as fixed defaults: the three zero amounts,
            // two false flags and the empty string.
            lines.add(new Db_OrderLines(
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine._ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.LOCAL_ORDER_ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.ORDER_ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.ORDER_NAME)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.PRODUCT_ID)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.PRODUCT_NAME)),
                    qty,
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_UNIT)),
                    splitIds(cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.TAX_IDS))),
                    cursor.getDouble(cursor.getColumnIndex(DbColls.PosOrderLine.DISCOUNT)),
                    cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.WRITE_DATE)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.PosOrderLine.IS_LINE_UPDATED)) == 1,
                    qty < 0,
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_SUBTOTAL))),
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.PosOrderLine.PRICE_SUBTOTAL_INC))),
                    new BigDecimal(0), new BigDecimal(0), new BigDecimal(0), false, false, ""));
        }
        cursor.close();
        return lines;
    }

    // ---------------------------------------------------------------- account_bank_line

    /**
     * Stores a payment made on a local order; returns its row id (-1 on failure).
     */
    public long addPaymentInfo(OrderPaymentInfo payment) {
        // ORDER_ID here takes the local order id, which is what GetAmountInfo, getPaymentInfoById
        // and deleteStatements match on.
        ContentValues values = new ContentValues();
        values.put(DbColls.AccountBankStatementLine.ORDER_ID, payment.getLocalOrderId());
        // The amount is written as plain decimal text and read back with toBigDecimal.
        values.put(DbColls.AccountBankStatementLine.AMOUNT_PAID, payment.getAmount().toPlainString());
        values.put(DbColls.AccountBankStatementLine.STATEMENT_ID, payment.getStatementId());
        values.put(DbColls.AccountBankStatementLine.ACCOUNT_ID, payment.getAccountId());
        values.put(DbColls.AccountBankStatementLine.JOURNAL_ID, payment.getJournalId());
        return getWritableDatabase().insert(DbColls.AccountBankStatementLine.TABLE_NAME, null, values);
    }

    /**
     * The payments stored for the order with this local id.
     */
    public List<PaymentInfoSyncItems> getPaymentInfoById(int localOrderId) {
        // Returns each payment of the order; an amount never written comes back as zero.
        List<PaymentInfoSyncItems> payments = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(DbColls.AccountBankStatementLine.TABLE_NAME, null,
                DbColls.AccountBankStatementLine.ORDER_ID + " = ?", new String[]{String.valueOf(localOrderId)},
                null, null, null);
        while (cursor.moveToNext()) {
            payments.add(new PaymentInfoSyncItems(
                    toBigDecimal(cursor.getString(cursor.getColumnIndex(DbColls.AccountBankStatementLine.AMOUNT_PAID))),
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountBankStatementLine.JOURNAL_ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountBankStatementLine.STATEMENT_ID)),
                    cursor.getInt(cursor.getColumnIndex(DbColls.AccountBankStatementLine.ACCOUNT_ID))));
        }
        cursor.close();
        return payments;
    }

    /**
     * Drops the payments of the orders the server has accepted, by local order id.
     */
    public void deleteStatements(List<String> localOrderIds) {
        // Matches the payments' ORDER_ID, which holds the local order id.
        deleteWhereIdIn(DbColls.AccountBankStatementLine.TABLE_NAME, DbColls.AccountBankStatementLine.ORDER_ID,
                localOrderIds);
    }
}
