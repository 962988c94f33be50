/*
 * Keeps products in step between the local database and an Odoo server over XML-RPC.
 * handleActionFoo loads credentials, opens the per-user database, reads the last product sync date
 * and prepares the field list and language context. With no local product that has a server id
 * yet, it downloads everything and then starts the id pass; otherwise it starts the id pass at
 * once. The id pass fetches the id of every server product, sends locally created and edited
 * products to the server, deletes local products whose server id is gone, and finally fetches
 * products written since the last sync. Each step is started from the previous request's response
 * callback instead of waiting in line, and read failures show a notification and stop the service.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odoo.utility.ImageBase64;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ProductSyncIntentService extends IntentService {
    /**
     * onHandleIntent does work only for intents carrying this action; null intents and any other
     * action are ignored.
     */
    private static final String ACTION_FOO = "com.ixverio.mobile.android_pos_v12.addons.service.action.FOO";

    private static final String MODEL_PRODUCT_PRODUCT = "product.product";

    private static final String TAG = "com.ixverio.mobile.android_pos_v12.addons.service.ProductSyncIntentService";

    /**
     * Loaded in handleActionFoo and passed with every XML-RPC request.
     */
    private String mDatabase, mId, mPassword;
    /**
     * Keyword arguments for full reads: the "fields" list and a "context" map carrying the
     * language code.
     */
    private HashMap<String, Object> mFieldsMap = new HashMap<>();
    private OdooUtility odooUtility;
    /**
     * An empty domain sets no filter, so a read using it matches every record of the model.
     */
    private List mEmptyDomain = new ArrayList();
    /**
     * Filled by getProductsIdsFromServer and read by updateLocalDatabase to find products deleted
     * on the server.
     */
    private List<Integer> productIds = new ArrayList<>();
    private DbHelper dbHelper;

    /**
     * Read in handleActionFoo and used by getupdatedProduct; updateLocalDatabase reads its own
     * fresh copy instead.
     */
    private String mLastSyncDate = "";
    private NotificationManager notifManager;

    public ProductSyncIntentService() {
        super("ProductSyncIntentService");
    }

    /**
     * Starts this service to perform action Foo. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context context) {
        // Each call queues an intent, and IntentService handles queued intents one at a time on
        // its worker thread.
        Intent intent = new Intent(context, ProductSyncIntentService.class);
        intent.setAction(ACTION_FOO);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                handleActionFoo();
            }
        }
    }

    private void handleActionFoo() {
        mDatabase = SharedData.getDatabaseName(this);
        mId = SharedData.getID(this);
        mPassword = SharedData.getPassword(this);
        String mURL = SharedData.getURL(this);
        String mLangCode = SharedData.getLangCode(this);

        // Same per-user naming as the download service: database name followed by the user id.
        String DB_NAME = mDatabase.concat(mId);
        dbHelper = DbHelper.getInstance(getApplicationContext(), DB_NAME);
        //Get Product Last Sync Date
        mLastSyncDate = dbHelper.getProductLastSyncDate_New();

        mFieldsMap.put("fields", Arrays.asList("id", "name", "product_tmpl_id",
                "type", "default_code", "list_price", "standard_price","barcode", "image_medium","available_in_pos", "categ_id","pos_categ_id", "taxes_id", "write_date"));
        HashMap<String, Object> context = new HashMap<>();
        context.put("lang", mLangCode);
        mFieldsMap.put("context", context);

        odooUtility = new OdooUtility(mURL, "object");

        // No local product with a server id means a first sync, so the full download runs before
        // the id pass.
        if (dbHelper.getLocalProductServerIds().isEmpty())
            getAllProducts();
        else
            getProductsIdsFromServer();
    }


    /**
     * Asks only for the id field with the empty domain, so the response holds one small map per
     * server product.
     */
    private void getProductsIdsFromServer() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("fields", Arrays.asList("id"));
        odooUtility.search_read(new XMLRPCCallback() {
                                    @Override
                                    public void onResponse(long l, Object o) {
                                        Object[] result = (Object[]) o;
                                        // Cleared first so a repeated pass does not keep ids from
                                        // an earlier response.
                                        productIds.clear();

                                        for (Object anResult : result) {
                                            Map record = (Map) anResult;
                                            OdooUtility.getInteger(record, "id");
                                            productIds.add(OdooUtility.getInteger(record, "id"));
                                        }
                                        // Started only once productIds is filled, because the
                                        // deletion check in updateLocalDatabase compares against
                                        // it.
                                        updateServerDatabase();
                                    }

                                    @Override
                                    public void onError(long l, XMLRPCException e) {
                                        showError();
                                    }

                                    @Override
                                    public void onServerError(long l, XMLRPCServerException e) {
                                        showError();
                                    }
                                }
                , mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT, mEmptyDomain, extra);
    }

    private void updateServerDatabase() {

        // Create requests are only sent here; the server ids they produce are stored later in
        // createProductToServer's response callback.
        List<ProductDetailsUpdateItems> listOfLocalCreatedProduct = dbHelper.getLocalCreatedProduct();
        if (!listOfLocalCreatedProduct.isEmpty()) {
            for (ProductDetailsUpdateItems mProductDetailsUpdateItem : listOfLocalCreatedProduct) {
                createProductToServer(mProductDetailsUpdateItem);
            }
        }

        List<ProductDetailsUpdateItems> listOfLocalUpdateProduct = dbHelper.getLocalUpdatedProducts();
        if (!listOfLocalUpdateProduct.isEmpty()) {
            for (ProductDetailsUpdateItems mProductDetailsUpdateItem : listOfLocalUpdateProduct) {
                updateProductToServer(mProductDetailsUpdateItem);
            }
        }
        updateLocalDatabase();
    }

    /**
     * Finds deletions by set difference: local server ids minus current server ids. For example,
     * local {1, 2, 5} and server {1, 2, 3} leave {5}, so the row with server id "5" is deleted.
     */
    private void updateLocalDatabase() {
        List<Integer> localProductServerIds = dbHelper.getLocalProductServerIds();
        Set<Integer> serverIds = new HashSet<>(productIds);
        Set<Integer> localIds = new HashSet<>(localProductServerIds);
        localIds.removeAll(serverIds);
        List<String> deletedServerIds = new ArrayList<>();
        // Ids are turned into strings because deleteNotInServerProduct takes a List of String.
        for (Integer mId : localIds) {
            deletedServerIds.add(String.valueOf(mId));
        }
        if (!deletedServerIds.isEmpty())
            dbHelper.deleteNotInServerProduct(deletedServerIds);

        // This local variable hides the field of the same name and is read again from the database
        // at this point.
        String mLastSyncDate = dbHelper.getProductLastSyncDate_New();
        getUpdatedProductFromServerByDate(mLastSyncDate);
    }

    private void getUpdatedProductFromServerByDate(String mLastSyncDate) {
        // The single write_date condition is wrapped in three lists, the same nesting the other
        // filtered reads here use. ">=" also matches records written exactly at the last sync
        // time.
        List domain = Arrays.asList(Arrays.asList(
                Arrays.asList("write_date", ">=", mLastSyncDate)));

        odooUtility.search_read(new XMLRPCCallback() {
                                    @Override
                                    public void onResponse(long id, Object result) {

                                        saveProductsToLocal(result);
                                    }

                                    @Override
                                    public void onError(long id, XMLRPCException error) {
                                        showError();
                                    }

                                    @Override
                                    public void onServerError(long id, XMLRPCServerException error) {
                                        showError();
                                    }
                                },
                mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT, domain, mFieldsMap);
    }

    /**
     * Builds the values for a new server product from a local row. An image path is sent as its
     * base64 file content and a missing path as false; an empty barcode is sent as false.
     * getBarcode() must not return null, since isEmpty() is called on it.
     */
    private void createProductToServer(final ProductDetailsUpdateItems mProductDetailsUpdateItem) {
        HashMap<String, Object> productDetailsData = new HashMap<>();
        productDetailsData.put("name", mProductDetailsUpdateItem.getName());
        String imagePath = mProductDetailsUpdateItem.getImage();
        if (imagePath != null && !imagePath.isEmpty()) {
            productDetailsData.put("image_medium", ImageBase64.convertFileToBase64(imagePath));
        }else{
            productDetailsData.put("image_medium", false);
        }

        productDetailsData.put("default_code", mProductDetailsUpdateItem.getInternalRef());
        productDetailsData.put("list_price", mProductDetailsUpdateItem.getSalePrice());
        if (mProductDetailsUpdateItem.getBarcode().isEmpty()) {
            productDetailsData.put("barcode", false);
        } else {
            productDetailsData.put("barcode", mProductDetailsUpdateItem.getBarcode());
        }
        productDetailsData.put("type", mProductDetailsUpdateItem.getProductType());
        productDetailsData.put("available_in_pos", true);



        // The create arguments are a one-element list that holds the values map.
        List data = Arrays.asList(
                productDetailsData
        );
        odooUtility.create(new XMLRPCCallback() {
                               @Override
                               public void onResponse(long l, Object o) {
                                   // The response is taken as the new record's Integer id and
                                   // stored on the local row given by get_id(), so the product now
                                   // has a server id.
                                   int productId = (Integer) o;
                                   dbHelper.updateProductServerId(productId, mProductDetailsUpdateItem.get_id());
                               }

                               @Override
                               public void onError(long l, XMLRPCException e) {
                                   // Prepares a Looper on the callback thread before notifying and
                                   // stopping. The looper is quit before Looper.loop(), so the
                                   // loop returns and the thread ends.
                                   Looper.prepare();
                                   showNotification("Error while creating Product at server");
                                   stopSelf();
                                   Looper.myLooper().quitSafely();
                                   Looper.loop();
                               }

                               @Override
                               public void onServerError(long l, XMLRPCServerException e) {
                                   Looper.prepare();
                                   showNotification("Server error while creating Product at server");
                                   stopSelf();
                                   Looper.myLooper().quitSafely();
                                   Looper.loop();
                               }
                           }
                , mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT, data);
    }

    /**
     * Sends a local edit with the same value rules as createProductToServer.
     */
    private void updateProductToServer(final ProductDetailsUpdateItems mProductDetailsUpdateItem) {

        HashMap<String, Object> productDetailsData = new HashMap<>();
        productDetailsData.put("name", mProductDetailsUpdateItem.getName());
        String imagePath = mProductDetailsUpdateItem.getImage();
        if (imagePath != null && !imagePath.isEmpty()) {
            productDetailsData.put("image_medium", ImageBase64.convertFileToBase64(imagePath));
        }else{
            productDetailsData.put("image_medium", false);
        }

        productDetailsData.put("default_code", mProductDetailsUpdateItem.getInternalRef());
        productDetailsData.put("list_price", mProductDetailsUpdateItem.getSalePrice());
        if (mProductDetailsUpdateItem.getBarcode().isEmpty()) {
            productDetailsData.put("barcode", false);
        } else {
            productDetailsData.put("barcode", mProductDetailsUpdateItem.getBarcode());
        }
        productDetailsData.put("type", mProductDetailsUpdateItem.getProductType());
        productDetailsData.put("available_in_pos", true);



        // The write arguments are a list with the record id from getId() followed by the values
        // map.
        List data = Arrays.asList(
                Arrays.asList(mProductDetailsUpdateItem.getId()),
                productDetailsData
        );
        odooUtility.update(new XMLRPCCallback() {
                               @Override
                               public void onResponse(long l, Object o) {
                                   // Runs only after the server accepts the write, with the local
                                   // row id from get_id().
                                   dbHelper.updateProductState(mProductDetailsUpdateItem.get_id());
                               }

                               @Override
                               public void onError(long l, XMLRPCException e) {
                                   Looper.prepare();
                                   showNotification("Error while creating Product at server");
                                   stopSelf();
                                   Looper.myLooper().quitSafely();
                                   Looper.loop();
                               }

                               @Override
                               public void onServerError(long l, XMLRPCServerException e) {
                                   Looper.prepare();
                                   showNotification("Server error while creating Product at server");
                                   stopSelf();
                                   Looper.myLooper().quitSafely();
                                   Looper.loop();
                               }
                           }
                , mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT, data);
    }

    /**
     * Reads every product with the full field list; its response saves them and then starts the id
     * pass, which leads on to the push, deletion and incremental fetch steps.
     */
    private void getAllProducts() {
        odooUtility.search_read(new XMLRPCCallback() {
                                    @Override
                                    public void onResponse(long id, Object result) {
                                        // Same Looper pattern as the error handlers: prepared on
                                        // the callback thread, quit before loop(), so loop()
                                        // returns at once after the chained calls.
                                        Looper.prepare();
                                        saveProductsToLocal(result);
                                        getProductsIdsFromServer();
                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                    }

                                    @Override
                                    public void onError(long id, XMLRPCException error) {
                                        showError();
                                    }

                                    @Override
                                    public void onServerError(long id, XMLRPCServerException error) {
                                        showError();
                                    }
                                },
                mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT, mEmptyDomain, mFieldsMap);
    }


    /**
     * Builds an "id in" filter for the given ids, e.g. [4, 9] gives the condition ("id", "in", [4,
     * 9]), then reads those products with the full field list.
     */
    private void getProductById(List<Integer> updatedProductIds) {

        Object[] condition = {"id", "in", updatedProductIds};
        List domain = Arrays.asList(
                Arrays.asList(
                        Arrays.asList(
                                condition
                        )
                )
        );
        odooUtility.search_read(getProductsByIdCallback, mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT,
                domain, mFieldsMap);
    }

    /**
     * After saving the fetched products, it pushes locally created products only when
     * getProducts_LocalIds returns a non-empty list, then goes on to fetch updated products.
     */
    XMLRPCCallback getProductsByIdCallback = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            saveProductsToLocal(result);
            List<Integer> localIds = dbHelper.getProducts_LocalIds();
            if (localIds != null && localIds.size() > 0) {
                final List<Integer> notFoundIds = new ArrayList<>();
                List<ProductDetailsUpdateItems> listOfLocalCreatedProduct = dbHelper.getLocalCreatedProduct();
                if (!listOfLocalCreatedProduct.isEmpty()) {
                    for (ProductDetailsUpdateItems mProductDetailsUpdateItem : listOfLocalCreatedProduct) {
                        createProductToServer(mProductDetailsUpdateItem);
                    }
                }

            }
            getupdatedProduct();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            showError();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            showError();
        }
    };

    /**
     * With a stored sync date the filter uses a strict ">" on write_date; with a null or empty
     * date the domain is empty and every product is read.
     */
    private void getupdatedProduct() {
        List domain = new ArrayList();
        if (mLastSyncDate != null && !mLastSyncDate.equals("")) {
            domain.clear();
            domain.add(Arrays.asList(Arrays.asList(Arrays.asList("write_date", ">",
                    mLastSyncDate))));
        } else {
            // Arrays.asList over an empty array gives a fixed-size empty list.
            domain = Arrays.asList(new Object[]{});
        }
        odooUtility.search_read(mFetchupdatedproductCallback, mDatabase, mId, mPassword, MODEL_PRODUCT_PRODUCT,
                domain, mFieldsMap);
    }

    /**
     * Response handler for getupdatedProduct; it only saves the records and starts no further
     * step.
     */
    private XMLRPCCallback mFetchupdatedproductCallback = new XMLRPCCallback() {
        public void onResponse(final long id, final Object result) {
            saveProductsToLocal(result);
        }

        public void onError(long id, XMLRPCException error) {
            showError();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            showError();
        }
    };

    /**
     * On Android O and later a notification channel "01" with high importance and vibration is
     * created once and reused; below O there are no channels, so priority is set on the builder
     * instead. Every message is posted with id 0, so a new notification replaces the previous one.
     */
    public void showNotification(String message) {
        if (notifManager == null)
            notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifManager.getNotificationChannel("01") == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String notifChannelID = "01";
                CharSequence name = "Sync";
                NotificationChannel mChannel = new NotificationChannel(notifChannelID, name, importance);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notifManager.createNotificationChannel(mChannel);
            }
            builder =
                    new NotificationCompat.Builder(this, "01");

            builder.setContentTitle(message)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder) // required
                    .setContentText(this.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            builder =
                    new NotificationCompat.Builder(this, "01");

            builder.setContentTitle(message)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder) // required
                    .setContentText(this.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setTicker(message)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        Notification notification = builder.build();
        notifManager.notify(0, notification);

    }

    /**
     * Each map in the response is loaded into an OProducts via setData and saved with
     * addProductsToLocal_New; an empty array saves nothing. The response must be an Object array
     * of maps or the casts fail.
     */
    private void saveProductsToLocal(Object res) {
        Object[] data = (Object[]) res;
        if (data.length > 0) {
            {
                for (Object datum : data) {
                    Map value = (Map) datum;
                    OProducts product = new OProducts();
                    product.setData(value);
                    dbHelper.addProductsToLocal_New(product);
                }
            }
        }
    }

    /**
     * Shared by every read failure. It shows the generic data error, stops the service and then
     * ends its looper.
     */
    private void showError() {
        Looper.prepare();
        // The message text comes from the data_error string resource.
        showNotification(getResources().getString(R.string.data_error));
        stopSelf();
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
