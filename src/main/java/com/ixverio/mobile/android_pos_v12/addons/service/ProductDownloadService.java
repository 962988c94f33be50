/*
 * Downloads every product flagged for point of sale from an Odoo server and stores each one in the
 * local database. onHandleIntent reads the connection settings, opens the user's local database
 * and builds a domain that keeps only records with available_in_pos set to true. getAllProducts
 * then connects a client and issues searchRead, and getProductPOJO maps each returned record into
 * an OProducts row. Either the success text or the error message is broadcast under ACTION, after
 * which the service stops itself.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.ArrayList;
import java.util.List;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooRecord;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.helper.utils.ODomain;
import oogbox.api.odoo.client.helper.utils.OdooFields;
import oogbox.api.odoo.client.listeners.IOdooResponse;

public class ProductDownloadService extends IntentService {

	/**
	 * Receivers register for this action and read the outcome text from the MSG extra.
	 */
	public static final String ACTION = "com.product.download.service";
	public static final String MSG = "msg";
	String database;
	private DbHelper dbHelper;
	private ODomain oDomain;
	private String url;
	private String sessionId = "";
	String model = "product.product" ;
	/**
	 * Column list sent with searchRead; getProductPOJO reads the record values by these same keys.
	 */
	String[] fields = new String[]{
			"id",
			"name",
			"categ_id",
			"default_code",
			"barcode",
			"list_price",
			"standard_price",
			"available_in_pos",
			"virtual_available",
			"pos_categ_id",
			"image_medium",
			"product_tmpl_id",
			"taxes_id",
			"write_date",
			"uom_id",
			"type"

	};

	public ProductDownloadService() {
		super("ProductDownloadService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// The local database name is the stored database name with the user ID appended, so each
		// account gets its own store, e.g. "shop" + "7" gives "shop7".
		database = SharedData.getDatabaseName(this).concat(SharedData.getID(this));
		dbHelper = DbHelper.getInstance(this, database);
		sessionId = SharedData.getUserSessionId(this);
		url = SharedData.getURL(this);

		// oDomain is a field that getAllProducts reads, so it must be built before that call.
		oDomain = new ODomain();
		oDomain.add("available_in_pos", "=", true);
		getAllProducts();
	}

	private void getAllProducts() {

		OdooFields simpleFields = new OdooFields();
		simpleFields.addAll(fields);

		// Passes offset 0, limit 0 and no sort order; results arrive through the callback, not as
		// a return value.
		connectToServer().searchRead(model, oDomain, simpleFields,0, 0, null, new IOdooResponse() {
			@Override
			public void onResult(OdooResult result) {

				// Records are converted and saved one at a time as they are iterated.
				for(OdooRecord record : result.getRecords()){
					OProducts oProducts = getProductPOJO(record);
					dbHelper.addProductsToLocal(oProducts);
				}
				sendBroadcast("All Products are synced.");
			}

			@Override
			public boolean onError(OdooErrorException error) {
				sendBroadcast(error.getMessage());
				// The return value is left to the listener's default implementation after the
				// message is broadcast.
				return super.onError(error);
			}
		});
	}

	/**
	 * Relational fields arrive either as a list of [id, display name] or as false when unset, so
	 * each one is checked for null and for the text "false" before casting. Ids come back as
	 * Double, hence intValue(). For example, categ_id [3.0, "All"] gives category id 3 and value
	 * "All", while false gives 0 and "".
	 */
	OProducts getProductPOJO(OdooRecord oRecord){

		OProducts oProducts = new OProducts();
		oProducts.setId(oRecord.getInt("id"));
		oProducts.setName(oRecord.getString("name"));
		Object category = oRecord.get("categ_id");
		if (category != null && !category.toString().equalsIgnoreCase("false")) {
			oProducts.setCategory_id(((Double) ((ArrayList) category).get(0)).intValue());
			oProducts.setCategory_value(((ArrayList) category).get(1).toString());
		}
		else{
			oProducts.setCategory_id(0);
			oProducts.setCategory_value("");
		}
		oProducts.setInternal_reference(oRecord.getString("default_code"));
		oProducts.setBarcode(oRecord.getString("barcode"));
		oProducts.setSale_price(oRecord.getFloat("list_price"));
		oProducts.setCost_price(oRecord.getFloat("standard_price"));
		oProducts.setAvailable_in_POS(oRecord.getBoolean("available_in_pos"));

		Object posCategory = oRecord.get("pos_categ_id");
		if (posCategory != null && !posCategory.toString().equalsIgnoreCase("false")) {
			oProducts.setPOS_category_id(((Double) ((ArrayList) posCategory).get(0)).intValue());
			oProducts.setPOS_category_value(((ArrayList) posCategory).get(1).toString());
		}
		else{
			oProducts.setPOS_category_id(0);
			oProducts.setPOS_category_value("");
		}
		oProducts.setImage(oRecord.getString("image_medium"));
		// Only the id part of the template pair is kept.
		Object tmplID = oRecord.get("product_tmpl_id");
		if (tmplID != null && !tmplID.toString().equalsIgnoreCase("false")) {
			oProducts.setTmpl_id(((Double) ((ArrayList) tmplID).get(0)).intValue());
		}
		else{
			oProducts.setTmpl_id(0);
		}
		// The tax list is stored as returned; an unset value becomes an empty list.
		Object customerTax = oRecord.get("taxes_id");
		if (customerTax != null && !customerTax.toString().equalsIgnoreCase("false")) {
			oProducts.setCustomer_taxes((List<Integer>) oRecord.get("taxes_id"));
		}
		else{
			oProducts.setCustomer_taxes(new ArrayList<Integer>());
		}

		oProducts.setWrite_date(oRecord.getString("write_date"));

		return oProducts;
	}

	/**
	 * A new client is built on every call with the stored host and session id, and connect() runs
	 * before it is returned.
	 */
	OdooClient connectToServer(){
		OdooClient client = null;
		client = new OdooClient.Builder(this)
				.setHost(url)
				.setSession(sessionId)
				.setSynchronizedRequests(false)
				.build();
		client.connect();
		return client;
	}

	/**
	 * Overloads Context.sendBroadcast; the inner call resolves to the Intent overload. stopSelf()
	 * follows the broadcast, so whichever callback runs ends the service.
	 */
	public void sendBroadcast(String msg){
		Intent intent = new Intent();
		intent.setAction(ACTION);
		intent.putExtra(MSG,msg);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
		stopSelf();
	}
}
