/*
 * Shows one locally stored product for editing, or creates a new one, depending on the "_id" extra
 * of the starting intent. A value above 0 opens the read-only view layout; 0 or a missing extra
 * opens the edit layout. onCreate binds the views, fills the product-type spinner, opens the
 * database and loads the row through setData. The options menu then switches between Update, which
 * shows the edit layout, and Save. Save builds a ProductDetailsUpdateItems from the edit fields
 * and the photo path via valsForLocal, then updates the row or inserts a new one and finishes with
 * RESULT_OK.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductDetailsItems_New;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.ProductDetailsUpdateItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.helpers.CameraHelper;
import com.ixverio.mobile.android_pos_v12.helpers.DateHelpers;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductDetails_New extends AppCompatActivity {

    @BindView(R.id.customer_collapsing_toolbar)
    CollapsingToolbarLayout customer_collapsing_toolbar;

    @BindView(R.id.user_image)
    ImageView user_image;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvInternalRef)
    TextView tvInternalRef;

    @BindView(R.id.tvSalePrice)
    TextView tvSalePrice;

    @BindView(R.id.tvBarcode)
    TextView tvBarcode;

    @BindView(R.id.tvCategory)
    TextView tvCategory;

    @BindView(R.id.tvPosCateg)
    TextView tvPosCateg;

    @BindView(R.id.chAvailPos)
    CheckBox chAvailPos;

    @BindView(R.id.spPosCateg)
    Spinner spPosCateg;

    @BindView(R.id.customer_edit_layout)
    LinearLayout customer_edit_layout;

    @BindView(R.id.customer_view_layout)
    LinearLayout customer_view_layout;

    @BindView(R.id.edInternalRef)
    EditText edInternalRef;

    @BindView(R.id.edSalePrice)
    EditText edSalePrice;

    @BindView(R.id.edBarcode)
    EditText edBarcode;

    @BindView(R.id.spCategory)
    Spinner spCategory;

    @BindView(R.id.chAvailPos2)
    CheckBox chAvailPos2;

    @BindView(R.id.tvAvailebleQty)
    TextView tvAvailebleQty;

    @BindView(R.id.spProductType)
    Spinner spProductType;

    @BindView(R.id.tvProductType)
    TextView tvProductType;



    @BindView(R.id.captureImage)
    FloatingActionButton captureImage;
    @BindView(R.id.edProductName)
    EditText edProductName;

    @BindView(R.id.coordinator)
    CoordinatorLayout coordinator;

    /**
     * Local row id from the intent, where 0 means a new product; the mode checks in this class use
     * > 0, and setData uses != 0.
     */
    private Integer PROD_LOCAL_ID = 0;
    private DbHelper dbHelper;
    private CameraHelper camera;
    /**
     * Path of the product image: loaded from the stored row in setData, replaced by the camera
     * callback, and saved as "" when null or empty.
     */
    private String mCurrentPhotoPath;
    boolean isUpdated = false;
    /**
     * Kept from onCreateOptionsMenu so later handlers can toggle Save and Update; it is null until
     * the menu has been created.
     */
    private Menu myMenu;
    private ProgressDialog loadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details_new);

        // This must follow setContentView, because the bindings look up views in the window's
        // content.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives 0, which selects the new-product mode.
        PROD_LOCAL_ID = getIntent().getIntExtra("_id", 0);
        // The spinner is filled before setData, which searches its items for the stored type.
        setUpType();
        // The database is opened before setData, which reads the product through it; its name
        // joins the stored database name and the stored ID.
        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(SharedData.getID(this)));


        if (PROD_LOCAL_ID > 0) {
            findViewById(R.id.customer_edit_layout).setVisibility(View.GONE);
            findViewById(R.id.customer_view_layout).setVisibility(View.VISIBLE);
            captureImage.setVisibility(View.GONE);
            customer_collapsing_toolbar.setTitle("Product Details");

        }else{
            findViewById(R.id.customer_edit_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.customer_view_layout).setVisibility(View.GONE);
            captureImage.setVisibility(View.VISIBLE);
            customer_collapsing_toolbar.setTitle("New");
        }

        camera = new CameraHelper(this, null, this, new CameraHelper.CameraHelperCallback() {
            @Override
            public void OnSuccess(String picturePath, String message) {
                // The callback may arrive off the UI thread, so the path and the image view are
                // updated inside runOnUiThread.
                ProductDetails_New.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentPhotoPath = picturePath;
                        Uri imgUri = Uri.fromFile(new File(picturePath));
                        Glide.with(ProductDetails_New.this)
                                .load(imgUri)
                                .into(user_image);
                    }
                });
            }

            // A failed pick leaves the current path and image unchanged.
            @Override
            public void OnFailure() {
            }
        });

        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.imagePicker();
            }
        });
        // This runs last so that the views, the spinner items and dbHelper it uses are all ready.
        setData();
    }

    /**
     * Item order fixes the positions: "Service" is 0 and "Consumable" is 1. setData and
     * valsForLocal match these labels as text, not by position.
     */
    private void setUpType() {
        List<String> category = new ArrayList<>();
        category.add("Service");
        category.add("Consumable");


        ArrayAdapter<String> myAdapter = new ArrayAdapter<>(ProductDetails_New.this, android.R.layout.simple_spinner_item, category);
        spProductType.setAdapter(myAdapter);
    }

    private void setData() {
        // The query runs even for id 0; the check below then skips filling the form.
        List<ProductDetailsItems_New> productList = dbHelper.getProductDetails_New(String.valueOf(PROD_LOCAL_ID));
        if (!productList.isEmpty() && PROD_LOCAL_ID != 0) {
            // Each row overwrites the same views, so if several rows come back, the last row's
            // values stay on screen.
            for (int i = 0; i < productList.size(); i++) {
                String name = productList.get(i).getName();
                customer_collapsing_toolbar.setTitle(name);
                edProductName.setText(name);

                mCurrentPhotoPath = productList.get(i).getImage();
                UtilityImage.setImageToView(this, mCurrentPhotoPath, user_image);

                String internalRef = productList.get(i).getInternal_reference();
                // A stored string "false" stands for no value and is shown as empty; barcode and
                // sale price follow the same rule.
                if (internalRef.equalsIgnoreCase("false")) {
                    tvInternalRef.setText("");
                    edInternalRef.setText("");
                } else {
                    tvInternalRef.setText(internalRef);
                    edInternalRef.setText(internalRef);
                }
                String barcode = productList.get(i).getBarcode();
                if (barcode.equalsIgnoreCase("false")) {
                    tvBarcode.setText("");
                    edBarcode.setText("");
                } else {
                    tvBarcode.setText(barcode);
                    edBarcode.setText(barcode);
                }


                String insale_price = String.valueOf(productList.get(i).getSale_price());
                if (insale_price.equalsIgnoreCase("false")) {
                    edSalePrice.setText("");
                    tvSalePrice.setText("");
                } else {
                    edSalePrice.setText(insale_price);
                    tvSalePrice.setText(insale_price);

                }


                // Only "consu" (in any case) maps to Consumable; every other stored type,
                // including "", is shown as Service.
                if (productList.get(i).getProductType().equalsIgnoreCase("consu")){
                    tvProductType.setText("Consumable");
                }else{
                    tvProductType.setText("Service");
                }

                // Selects the spinner item whose label matches the text just set. For example,
                // "consu" becomes "Consumable", which is position 1, so the edit layout opens on
                // the stored type.
                for (int j = 0; j < spProductType.getCount(); j++) {
                    String s_category = tvProductType.getText().toString();
                    if (spProductType.getItemAtPosition(j).toString().equalsIgnoreCase(s_category)) {
                        spProductType.setSelection(j);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer_details, menu);
        myMenu = menu;

        // An existing product starts with Update visible and a new one with Save, matching the
        // layout chosen in onCreate.
        if (PROD_LOCAL_ID > 0) {
            menu.findItem(R.id.action_update).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(false);
        }else {
            menu.findItem(R.id.action_save).setVisible(true);
            menu.findItem(R.id.action_update).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            // Save means update for an existing id and insert for a new one.
            if (PROD_LOCAL_ID > 0) {
                editProducts();
            }
            else {
                saveProducts();
            }
            return true;

        } else if (id == R.id.action_update) {
            // Switches to edit mode without reloading, so the edit fields keep the values setData
            // filled in.
            myMenu.findItem(R.id.action_save).setVisible(true);
            myMenu.findItem(R.id.action_update).setVisible(false);
            customer_edit_layout.setVisibility(View.VISIBLE);
            customer_view_layout.setVisibility(View.GONE);
            captureImage.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void editProducts() {
        // If the check fails, the edit layout stays open with the error shown on the name field.
        if (isValidated()) {
            // On success the activity finishes with RESULT_OK; the lines after this still run
            // while the activity closes.
            if (dbHelper.updateProducts_New(valsForLocal(), String.valueOf(PROD_LOCAL_ID))) {
                Toast.makeText(this, "Product details updated.", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }

            // This is also reached when the update returns false: the form goes back to view mode
            // with no message.
            myMenu.findItem(R.id.action_save).setVisible(false);
            myMenu.findItem(R.id.action_update).setVisible(true);
            customer_edit_layout.setVisibility(View.GONE);
            customer_view_layout.setVisibility(View.VISIBLE);
            captureImage.setVisibility(View.GONE);
        }
    }

    private void saveProducts() {
        if (isValidated()) {
            // If the insert fails, nothing is shown and the form stays open for another try.
            if (dbHelper.saveProducts_New(valsForLocal())) {
                Toast.makeText(this, "Product created.", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Builds the record used for both insert and update from the edit fields, marking it updated
     * with today's UTC date as its write date.
     */
    private ProductDetailsUpdateItems valsForLocal() {
        String name = edProductName.getText().toString();
        String internalRef = edInternalRef.getText().toString();
        String salePrice = edSalePrice.getText().toString();
        String barCode = edBarcode.getText().toString();
        String productType = spProductType.getSelectedItem().toString();
        String prodTypeValue = "";
        // Maps the spinner label back to the stored type code, the reverse of setData:
        // "Consumable" becomes "consu", and anything else becomes "service".
        if (productType.equalsIgnoreCase("Consumable")){
            prodTypeValue = "consu";
        }else{
            prodTypeValue = "service";
        }

        String createDate = DateHelpers.TodayDateInOdooFormatUTC();

        ProductDetailsUpdateItems object = new ProductDetailsUpdateItems();

        object.setName(name);
        object.setInternalRef(internalRef);
        object.setSalePrice(salePrice);
        object.setBarcode(barCode);
        object.setProductType(prodTypeValue);

        // With no photo, the image is saved as "" rather than null.
        if (mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty())
            object.setImage(mCurrentPhotoPath);
        else
            object.setImage("");

        object.setWrite_date(createDate);
        object.setUpdated(true);

        return object;
    }

    private boolean isValidated() {
        // Focus moves to the name field first, so any error below appears there; the name is the
        // only required field.
        edProductName.requestFocus();
        if (edProductName.getText().toString().isEmpty()) {
            edProductName.setError("Please enter Name.");
            return false;
        }
        return true;
    }

    /**
     * Shows the message on a bar in the primary color with white, centered 16sp text; the styling
     * is applied right after show().
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the camera helper first, then to the default handling.
        camera.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
