/*
 * Syncs saleable Odoo product.product records into the local database through the oogbox
 * OdooClient, as an IntentService whose work starts in onHandleIntent. If localProductIds is empty
 * it downloads every matching product with the full field list. Otherwise it downloads only the
 * ids, fetches details for ids not held locally, and, when a sync date is stored, fetches products
 * changed since that date. Each server reply is mapped record by record through getProductPOJO and
 * written with dbHelper.addProductsToLocal. Each request opens its own client through
 * connectToServer, and progress is shown in a single notification.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooRecord;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.listeners.IOdooResponse;

public class ProductSyncServiceCustom extends IntentService {

    /**
     * Base domain built in onHandleIntent and used by the full fetch and the id-only fetch; the
     * by-id and changed-since requests build their own.
     */
    private ODomain oDomain;
    private String sessionId = "";
    /**
     * Local database name: the server database name joined with the user id.
     */
    String database;
    private String url;
    private DbHelper dbHelper;
    String model = "product.product";
    /**
     * Field list requested by the full, by-id and changed-since fetches; getProductPOJO reads most
     * of these fields by name.
     */
    String[] fields = new String[]{"id", "name", "categ_id", "default_code", "barcode", "list_price", "standard_price",
            "available_in_pos", "pos_categ_id", "image_medium", "product_tmpl_id", "taxes_id", "write_date", "uom_id", "type"};
    /**
     * Ids treated as already stored locally. An empty list selects the full download in
     * onHandleIntent, and the list is the baseline for the set difference in createNewInLocal.
     */
    private List<Integer> localProductIds = new ArrayList<>();

    private static final String TAG = "<>" + "ProductSync";

    public ProductSyncServiceCustom() {
        // The name passed to IntentService becomes the name of its worker thread.
        super("ProductSyncService");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Toast.makeText(this, "Product Sync started.", Toast.LENGTH_SHORT).show();
        // Built the same way as in ProductSyncService2, so both services open the same per-user
        // local database.
        database = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
        dbHelper = DbHelper.getInstance(this, database);
        // Session id and URL are read before any request, since connectToServer builds each client
        // from these fields.
        sessionId = SharedData.getUserSessionId(this);
        url = SharedData.getURL(this);
        oDomain = new ODomain();
        /** domain to get products which can be sold */
        oDomain.add("sale_ok", "=", true);
        // With no known local ids there is nothing to compare against, so everything is
        // downloaded.
        if (localProductIds.isEmpty()) {
            getAllProducts();
        } else {
            getProductsIdsFromServer();
        }
        showNotification("Product sync started.");
    }

    private void getProductsIdsFromServer() {
        final List<Integer> productIds = new ArrayList<>();
        OdooClient oClient = connectToServer();
        OdooFields oFields = new OdooFields();
        // Only ids are requested here; full details are fetched afterwards just for the missing
        // ones.
        oFields.addAll("id");
        oClient.searchRead(model, oDomain, oFields, 0, 0, null, new IOdooResponse() {

            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    productIds.add(record.getInt("id"));
                }
                // New ids are fetched first, then changed records; each starts its own request,
                // and stopSelf follows once both have been started.
                createNewInLocal(productIds);
                syncAll();
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException error) {
                return super.onError(error);
            }
        });
    }

    /**
     * Method to fetch the products whose ids are on the server
     * but not yet stored locally.
     */
    private void createNewInLocal(List<Integer> remoteIds) {
        // Example: remote ids [1, 2, 3] against local [2] leave {1, 3}. The sets also drop
        // duplicates, and the resulting list follows HashSet order, not server order.
        Set<Integer> localIds = new HashSet<>(localProductIds);
        Set<Integer> result = new HashSet<>(remoteIds);
        result.removeAll(localIds);
        List<Integer> newProductIds = new ArrayList<>(result);
        // An empty difference sends no request.
        if (!newProductIds.isEmpty()) {
            getProductsByIds(newProductIds);
        }
    }

    /**
     * Method to fetch the products changed since the last local sync date.
     */
    private void syncAll() {
        // Without a stored date there is no lower bound, so no changed-since request is made.
        String lastSyncDate = dbHelper.getProductLastSyncDate();
        if (lastSyncDate != null && !lastSyncDate.isEmpty()) {
            getProductsByLastSyncDate(lastSyncDate);
        }
    }

    /**
     * Method to get all products and sync those details locally.
     */
    private void getAllProducts() {
        OdooFields oFields = new OdooFields();
        oFields.addAll(fields);
        // A single request returns every product matching oDomain with all fields, and the
        // notification and stopSelf follow once all records are stored.
        connectToServer().searchRead(model, oDomain, oFields, 0, 0, null, new IOdooResponse() {

            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    OProducts products = getProductPOJO(record);
                    dbHelper.addProductsToLocal(products);
                }
                showNotification("All products are synced.");
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException error) {
                // The error message becomes the notification text.
                showNotification(error.getMessage());
                stopSelf();
                return super.onError(error);
            }
        });
    }

    /**
     * Method to get products details from the ids list.
     *
     * @param productIds ids to match & fetch complete details
     */
    private void getProductsByIds(List<Integer> productIds) {
        ODomain oDomain = new ODomain();
        // The id filter is combined with sale_ok, so an id whose product is no longer saleable
        // returns no record.
        oDomain.add("id", "in", productIds);
        oDomain.add("sale_ok", "=", true);

        OdooFields oFields = new OdooFields();
        oFields.addAll(fields);
        connectToServer().searchRead(model, oDomain, oFields, 0, 0, null, new IOdooResponse() {

            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    OProducts products = getProductPOJO(record);
                    dbHelper.addProductsToLocal(products);
                }
                stopSelf();
            }

            @Override
            public boolean onError(OdooErrorException error) {
                stopSelf();
                return super.onError(error);
            }
        });
    }

    private void getProductsByLastSyncDate(String lastSyncDate) {
        ODomain oDomain = new ODomain();
        // This filter uses available_in_pos rather than the sale_ok condition of oDomain, so
        // changed products are selected by POS availability.
        oDomain.add("write_date", ">", lastSyncDate);
        oDomain.add("available_in_pos", "=", true);

        OdooFields oFields = new OdooFields();
        oFields.addAll(fields);
        connectToServer().searchRead(model, oDomain, oFields, 0, 0, null, new IOdooResponse() {

            @Override
            public void onResult(OdooResult result) {
                for (OdooRecord record : result.getRecords()) {
                    OProducts products = getProductPOJO(record);
                    dbHelper.addProductsToLocal(products);
                }
                showNotification("All products are synced.");
            }

            @Override
            public boolean onError(OdooErrorException error) {
                showNotification(error.getMessage());
                stopSelf();
                return super.onError(error);
            }
        });
    }

    /**
     * Method to map product details from fetched record.
     * If record contains any null / false values then proper
     * default value is inserted
     *
     * @param record OdooRecord of product
     * @return OProducts POJO value for local insertion
     */
    OProducts getProductPOJO(OdooRecord record) {
        OProducts products = new OProducts();
        products.setId(record.getInt("id"));
        products.setName(record.getString("name"));
        // Many2one fields arrive as a two-element list of id and display name, or as false when
        // unset; the string check catches a Boolean false, whose toString is "false". Example:
        // [5.0, "All"] yields category id 5 and value "All", while false yields 0 and an empty
        // string.
        Object cat_value = record.get("categ_id");
        ArrayList<Object> object_cat = null;
        if (cat_value != null && !cat_value.toString().equalsIgnoreCase("false")) {
            object_cat = (ArrayList<Object>) cat_value;
            products.setCategory_id(((Double) object_cat.get(0)).intValue());
            products.setCategory_value(object_cat.get(1).toString());
        } else {
            products.setCategory_id(0);
            products.setCategory_value("");
        }
        products.setInternal_reference(record.getString("default_code"));
        products.setBarcode(record.getString("barcode"));
        products.setSale_price(record.getFloat("list_price").floatValue());
        products.setCost_price(record.getFloat("standard_price").floatValue());
        products.setAvailable_in_POS(record.getBoolean("available_in_pos"));
        Object pos_cat_id = record.get("pos_categ_id");
        if (pos_cat_id != null && !pos_cat_id.toString().equalsIgnoreCase("false")) {
            ArrayList<Object> object = (ArrayList<Object>) pos_cat_id;
            products.setPOS_category_id(((Double) object.get(0)).intValue());
            products.setPOS_category_value(object.get(1).toString());
        } else {
            products.setPOS_category_id(0);
            products.setPOS_category_value("");
        }
        products.setImage(record.getString("image_medium"));
        Object objtmpl_id = record.get("product_tmpl_id");
        ArrayList<Object> object = null;
        // Only the template id is kept; the name in the second element is ignored, and 0 marks a
        // missing template.
        if (objtmpl_id != null && !objtmpl_id.toString().equalsIgnoreCase("false")) {
            object = (ArrayList<Object>) objtmpl_id;
            products.setTmpl_id(((Double) object.get(0)).intValue());
        } else {
            products.setTmpl_id(0);
        }

        Object taxes = record.get("taxes_id");
        List taxObjects = null;
        // taxes_id is a list of tax ids stored as received; an unset value becomes an empty list,
        // so the product always gets a tax list.
        if (taxes != null && !taxes.toString().equalsIgnoreCase("false")) {
            taxObjects = (List) record.get("taxes_id");
            products.setCustomer_taxes(taxObjects);
        } else {
            products.setCustomer_taxes(new ArrayList<>());
        }

        products.setWrite_date(record.getString("write_date"));
        return products;
    }

    /**
     * Method to connect with the server
     *
     * @return OdooClient : Client with established connection
     */
    OdooClient connectToServer() {
        // A fresh client is built on every call from the url and sessionId fields, so both must be
        // set, as onHandleIntent does, before any fetch.
        OdooClient oClient = new OdooClient.Builder(this)
                .setHost(url)
                .setSession(sessionId)
                .setSynchronizedRequests(false)
                .build();
        oClient.connect();
        return oClient;
    }

    private void showNotification(String msg) {
        // Uses notification id 1, the same id as ProductSyncService2, so messages from either
        // service replace one another.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Sync")
                .setContentText(msg);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1, mBuilder.build());
        }
    }
}
