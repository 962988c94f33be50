/*
 * Shows one locally stored customer or a blank form for a new one, and writes the form back to the
 * local database. The "_id" intent extra picks the mode. Above zero, setData fills both the
 * read-only text views and the edit fields from DbHelper, and the update menu item is shown. At
 * zero, the edit form opens with the save item. Choosing update switches to the edit layout, and
 * save runs isValidated, builds a CustomerSyncItems in valsForLocal and inserts or updates it,
 * finishing with RESULT_OK on success; a photo from CameraHelper is held in mCurrentPhotoPath
 * until then.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerDetailsItems;
import com.ixverio.mobile.android_pos_v12.addons.sync.items.CustomerSyncItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.helpers.CameraHelper;
import com.ixverio.mobile.android_pos_v12.helpers.DateHelpers;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class CustomerDetails extends AppCompatActivity {

    /**
     * Local row id of the customer, read from the intent in onCreate; 0 means a new customer.
     * Being static, it is one value shared by every instance of this activity, and the menu, save
     * and valsForLocal branches all read it.
     */
    private static Integer CUST_LOCAL_ID = 0;

    /**
     * Created on the first showSpinner call and reused after that; dismissSpinner does nothing
     * while it is still null.
     */
    private ProgressDialog loadingSpinner;

    @BindView(R.id.chIsComp)
    CheckBox chIsComp;
    @BindView(R.id.tvWebsite)
    TextView tvWebsite;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvMoblie)
    TextView tvMoblie;
    @BindView(R.id.tvStreet)
    TextView tvStreet;
    @BindView(R.id.tvStreet2)
    TextView tvStreet2;
    @BindView(R.id.tvCity)
    TextView tvCity;
    @BindView(R.id.tvCountry)
    TextView tvCountry;
    @BindView(R.id.tvInternalNote)
    TextView tvInternalNote;
    @BindView(R.id.customer_collapsing_toolbar)
    CollapsingToolbarLayout customer_collapsing_toolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * The view layout holds the read-only text views and the edit layout holds the inputs;
     * onCreate, onOptionsItemSelected and editCustomers switch them together, with captureImage
     * shown only alongside the edit layout.
     */
    @BindView(R.id.user_image)
    ImageView user_image;
    @BindView(R.id.customer_view_layout)
    LinearLayout customer_view_layout;
    @BindView(R.id.customer_edit_layout)
    LinearLayout customer_edit_layout;

    @BindView(R.id.chIsComp2)
    CheckBox chIsComp2;
    @BindView(R.id.edName)
    EditText edName;
    @BindView(R.id.edWebsite)
    EditText edWebsite;
    @BindView(R.id.edEmail)
    EditText edEmail;
    @BindView(R.id.edPhone)
    EditText edPhone;
    @BindView(R.id.edMobile)
    EditText edMobile;
    @BindView(R.id.edStreet1)
    EditText edStreet1;
    @BindView(R.id.edStreet2)
    EditText edStreet2;
    @BindView(R.id.edCity)
    EditText edCity;
    @BindView(R.id.spCountry)
    Spinner spCountry;
    @BindView(R.id.edIternalNotes)
    EditText edInternalNotes;
    @BindView(R.id.captureImage)
    FloatingActionButton captureImage;
    @BindView(R.id.linear)
    LinearLayout linear;

    private DbHelper dbHelper;

    private CameraHelper camera;
    /**
     * Path of the customer photo: the stored image path after setData, or the picked picture after
     * the camera callback; valsForLocal saves it, or an empty string when it is null or empty.
     */
    private String mCurrentPhotoPath;

    /**
     * Kept from onCreateOptionsMenu so the update and edit paths can swap the save and update
     * items later; those paths rely on the menu having been created first.
     */
    private Menu myMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra defaults to 0, which selects the new-customer branch below and the save
        // menu item.
        CUST_LOCAL_ID = getIntent().getIntExtra("_id", 0);
        // The database name is the shared database name followed by the user id, so each id opens
        // its own database.
        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(SharedData.getID(this)));

        // Existing customer: show the read-only layout, hide the photo button, and fill both
        // layouts from the database.
        if (CUST_LOCAL_ID > 0) {
            findViewById(R.id.customer_edit_layout).setVisibility(View.GONE);
            findViewById(R.id.customer_view_layout).setVisibility(View.VISIBLE);
            captureImage.setVisibility(View.GONE);
            setData();

        } else {
            findViewById(R.id.customer_edit_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.customer_view_layout).setVisibility(View.GONE);
            captureImage.setVisibility(View.VISIBLE);

            // New customer: setData is not called, so the title is set to New here.
            if (customer_collapsing_toolbar != null) {
                customer_collapsing_toolbar.setTitle("New");
            }
        }

        // The success handler posts to the UI thread before touching mCurrentPhotoPath and
        // user_image, since Glide must load into a view on that thread. A failure leaves the
        // previous photo and path unchanged.
        camera = new CameraHelper(this, null, this, new CameraHelper.CameraHelperCallback() {
            @Override
            public void OnSuccess(final String picturePath, String thumbnailPath) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        mCurrentPhotoPath = picturePath;
                        Uri imageUri = Uri.fromFile(new File(picturePath));
                        Glide.with(CustomerDetails.this).load(imageUri).into(user_image);
                    }
                });
            }

            @Override
            public void OnFailure() {
            }

        });

        // The picker result comes back through onActivityResult, which hands it to this camera
        // helper.
        captureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.imagePicker();
            }
        });
    }

    /**
     * Only one of save and update is visible: existing customers start with update, which switches
     * to edit mode, and new ones start with save.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customer_details, menu);
        myMenu = menu;
        if (CUST_LOCAL_ID > 0) {
            menu.findItem(R.id.action_update).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(true);
            menu.findItem(R.id.action_update).setVisible(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Save inserts a new row when the id is 0 and updates the existing row otherwise.
            case R.id.action_save:
                if (CUST_LOCAL_ID > 0) {
                    editCustomers();
                } else {
                    saveCustomers();
                }
                return true;
            // Switches to edit mode; the fields already hold the stored values from setData, so
            // the user edits them in place.
            case R.id.action_update:
                myMenu.findItem(R.id.action_save).setVisible(true);
                myMenu.findItem(R.id.action_update).setVisible(false);

                customer_edit_layout.setVisibility(View.VISIBLE);
                customer_view_layout.setVisibility(View.GONE);
                captureImage.setVisibility(View.VISIBLE);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Writes the form over the row with CUST_LOCAL_ID. On success it returns RESULT_OK and
     * finishes. Whether or not the update succeeds, the screen then goes back to the read-only
     * layout with update shown. If validation fails, nothing changes and the form stays open.
     */
    private void editCustomers() {
        if (isValidated()) {
            if (dbHelper.updateCustomers(valsForLocal(), String.valueOf(CUST_LOCAL_ID))) {
                Toast.makeText(this, "Customer details updated.", Toast.LENGTH_SHORT).show();

                setResult(RESULT_OK);
                finish();
            }

            myMenu.findItem(R.id.action_save).setVisible(false);
            myMenu.findItem(R.id.action_update).setVisible(true);

            customer_edit_layout.setVisibility(View.GONE);
            customer_view_layout.setVisibility(View.VISIBLE);
            captureImage.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the form as a new row and closes with RESULT_OK on success; after a failed insert
     * the form stays open with its input.
     */
    private void saveCustomers() {
        if (isValidated()) {
            if (dbHelper.saveCustomers(valsForLocal())) {
                Toast.makeText(this, "Customer created.", Toast.LENGTH_SHORT).show();

                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Builds the record to store from the edit fields. Empty optional fields (email, website,
     * mobile, second street, notes) are stored as the string "false", which setData treats like
     * null and skips. For example, an empty email is stored as "false" and the email view stays
     * blank on reload. Name, phone, street and city go in as typed, since isValidated has already
     * required them. The write date is the current UTC time and the record is marked updated.
     */
    private CustomerSyncItems valsForLocal() {
        CustomerSyncItems customerSyncItems = new CustomerSyncItems();
        customerSyncItems.setName(edName.getText().toString());

        if (mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
            customerSyncItems.setImage(mCurrentPhotoPath);
        } else {
            customerSyncItems.setImage("");
        }

        String email = edEmail.getText().toString();
        if (email.isEmpty()) {
            customerSyncItems.setEmail("false");
        } else {
            customerSyncItems.setEmail(email);
        }

        String website = edWebsite.getText().toString();
        if (website.isEmpty()) {
            customerSyncItems.setWebsite("false");
        } else {
            customerSyncItems.setWebsite(website);
        }

        customerSyncItems.setPhone(edPhone.getText().toString());

        String mobile = edMobile.getText().toString();
        if (mobile.isEmpty()) {
            customerSyncItems.setMobile("false");
        } else {
            customerSyncItems.setMobile(mobile);
        }

        customerSyncItems.setStreet(edStreet1.getText().toString());
        String street2 = edStreet2.getText().toString();
        if (street2.isEmpty()) {
            customerSyncItems.setStreet1("false");
        } else {
            customerSyncItems.setStreet1(street2);
        }

        customerSyncItems.setCity(edCity.getText().toString());

        // A new customer is stored with country id "0" and an empty name; an edit leaves the stored
        // country as it is. The spinner is not read here.
        if (CUST_LOCAL_ID == 0) {
            customerSyncItems.setCountry_id("0");
            customerSyncItems.setCountry_name("");
        }

        String internalNotes = edInternalNotes.getText().toString();
        if (internalNotes.isEmpty()) {
            customerSyncItems.setInternal_notes("false");
        } else {
            customerSyncItems.setInternal_notes(internalNotes);
        }
        customerSyncItems.setWrite_date(DateHelpers.TodayDateInOdooFormatUTC());
        customerSyncItems.setUpdated(true);
        return customerSyncItems;
    }

    /**
     * Checks the required fields in the order name, phone, city, street and stops at the first
     * empty one, leaving focus and the error on it. For example, with the name filled and the
     * phone empty, it returns false with phone focused and city unchecked. When all pass, focus
     * ends on the street field.
     */
    private boolean isValidated() {
        edName.requestFocus();
        if (edName.getText().toString().isEmpty()) {
            edName.setError("Please enter Name.");
            return false;
        }

        edPhone.requestFocus();
        if (edPhone.getText().toString().isEmpty()) {
            edPhone.setError("Please enter Phone number.");
            return false;
        }

        edCity.requestFocus();
        if (edCity.getText().toString().isEmpty()) {
            edCity.setError("Please enter City.");
            return false;
        }

        edStreet1.requestFocus();
        if (edStreet1.getText().toString().isEmpty()) {
            edStreet1.setError("Please enter Street.");
            return false;
        }

        return true;
    }

    /**
     * Copies every returned row into the title, photo, text views and edit fields; with more than
     * one row the last one wins. A field that is null or equals "false" in any case is skipped, so
     * its views keep whatever they held. Country goes only to the read-only view, and an empty
     * result changes nothing.
     */
    private void setData() {
        List<CustomerDetailsItems> customerDetailsItemsList = dbHelper.getCustomerDetails_New(String.valueOf(CUST_LOCAL_ID));
        if (!customerDetailsItemsList.isEmpty()) {
            if (CUST_LOCAL_ID != 0) {
                for (int i = 0; i < customerDetailsItemsList.size(); i++) {

                    String name = customerDetailsItemsList.get(i).getName();
                    customer_collapsing_toolbar.setTitle(name);

                    // For Edit TextBox
                    edName.setText(name);

                    mCurrentPhotoPath = customerDetailsItemsList.get(i).getImage();

                    UtilityImage.setImageToView(this, mCurrentPhotoPath, user_image);

                    if(customerDetailsItemsList.get(i).getEmail() != null && !customerDetailsItemsList.get(i).getEmail().equalsIgnoreCase("false")) {
                        tvEmail.setText(customerDetailsItemsList.get(i).getEmail());

                        // For Edit TextBox
                        edEmail.setText(customerDetailsItemsList.get(i).getEmail());
                    }

                    if (customerDetailsItemsList.get(i).getWebsite() != null && !customerDetailsItemsList.get(i).getWebsite().equalsIgnoreCase("false")) {
                        tvWebsite.setText(customerDetailsItemsList.get(i).getWebsite());

                        // For Edit TextBox
                        edWebsite.setText(customerDetailsItemsList.get(i).getWebsite());
                    }

                    if (customerDetailsItemsList.get(i).getPhone() != null && !customerDetailsItemsList.get(i).getPhone().equalsIgnoreCase("false")) {
                        tvPhone.setText(customerDetailsItemsList.get(i).getPhone());

                        // For Edit TextBox
                        edPhone.setText(customerDetailsItemsList.get(i).getPhone());
                    }

                    if (customerDetailsItemsList.get(i).getMobile() != null && !customerDetailsItemsList.get(i).getMobile().equalsIgnoreCase("false")) {
                        tvMoblie.setText(customerDetailsItemsList.get(i).getMobile());

                        // For Edit TextBox
                        edMobile.setText(customerDetailsItemsList.get(i).getMobile());
                    }

                    if (customerDetailsItemsList.get(i).getStreet() != null && !customerDetailsItemsList.get(i).getStreet().equalsIgnoreCase("false")) {
                        tvStreet.setText(customerDetailsItemsList.get(i).getStreet());

                        // For Edit TextBox
                        edStreet1.setText(customerDetailsItemsList.get(i).getStreet());
                    }

                    if (customerDetailsItemsList.get(i).getStreet1() != null && !customerDetailsItemsList.get(i).getStreet1().equalsIgnoreCase("false")) {
                        tvStreet2.setText(customerDetailsItemsList.get(i).getStreet1());

                        // For Edit TextBox
                        edStreet2.setText(customerDetailsItemsList.get(i).getStreet1());
                    }

                    if (customerDetailsItemsList.get(i).getCity() != null && !customerDetailsItemsList.get(i).getCity().equalsIgnoreCase("false")) {
                        tvCity.setText(customerDetailsItemsList.get(i).getCity());

                        // For Edit TextBox
                        edCity.setText(customerDetailsItemsList.get(i).getCity());
                    }

                    if (customerDetailsItemsList.get(i).getCountry_name() != null && !customerDetailsItemsList.get(i).getCountry_name().equalsIgnoreCase("false")) {
                        tvCountry.setText(customerDetailsItemsList.get(i).getCountry_name());
                    }

                    if (customerDetailsItemsList.get(i).getInternalNotes() != null && !customerDetailsItemsList.get(i).getInternalNotes().equalsIgnoreCase("false")) {
                        tvInternalNote.setText(customerDetailsItemsList.get(i).getInternalNotes());

                        // For Edit TextBox
                        edInternalNotes.setText(customerDetailsItemsList.get(i).getInternalNotes());
                    }
                }
            }
        }
    }

    /**
     * True when an active network is connected or connecting; false when there is no active
     * network or no connectivity service.
     */
    private boolean inNetwork() {
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Reuses one dialog and makes it non-cancelable, so it stays up until dismissSpinner is
     * called.
     */
    private void showSpinner() {
        if (loadingSpinner == null) {
            this.loadingSpinner = new ProgressDialog(this);
        }

        this.loadingSpinner.setTitle("Working");
        this.loadingSpinner.setMessage("Please wait");
        this.loadingSpinner.setCancelable(false);
        this.loadingSpinner.show();
    }

    private void dismissSpinner() {
        if (loadingSpinner != null) {
            loadingSpinner.dismiss();
        }
    }

    /**
     * Shows a long snackbar on the linear layout, then recolors its background and sets its
     * message text to white, 16sp and centered.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(linear, message, Snackbar.LENGTH_LONG);
        snackbar.show();

        // Changing message text color
        View view = snackbar.getView();
        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Passes the result to the camera helper first, so the picker result reaches the helper, whose
     * success callback sets mCurrentPhotoPath and the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.camera.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
