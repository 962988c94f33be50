/*
 * Runs a camera barcode-scan screen with a typed-barcode fallback. Each code is matched against a
 * product list loaded once from the local database, and the match is recorded against a customer.
 * onCreate restores the flash, autofocus, camera and format choices, attaches a ZBarScannerView
 * and loads the products. onResume starts the camera, and handleResult passes each decoded string
 * to the same lookup the Scan button uses. After a camera hit the preview resumes three seconds
 * later. onPause stops the camera and dismisses the two tagged dialogs, while the dialog callbacks
 * update the camera id and format indices that onSaveInstanceState keeps across recreation.
 */
package com.ixverio.mobile.android_pos_v12.addons.scanner;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.scanner.item.BarcodeItem;
import com.ixverio.mobile.android_pos_v12.addons.updatedscanner.BaseScannerActivity;
import com.ixverio.mobile.android_pos_v12.addons.updatedscanner.CameraSelectorDialogFragment;
import com.ixverio.mobile.android_pos_v12.addons.updatedscanner.FormatSelectorDialogFragment;
import com.ixverio.mobile.android_pos_v12.addons.updatedscanner.MessageDialogFragment;
import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class UpdatedScanner extends BaseScannerActivity implements MessageDialogFragment.MessageDialogListener, ZBarScannerView.ResultHandler, FormatSelectorDialogFragment.FormatSelectorDialogListener, CameraSelectorDialogFragment.CameraSelectorDialogListener {
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String CAMERA_ID = "CAMERA_ID";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";

    private ZBarScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Positions in BarcodeFormat.ALL_FORMATS, not format codes. Null or empty makes setupFormats
     * select every position.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * -1 is the value used when no camera has been chosen or saved, and it is passed to
     * startCamera as is.
     */
    private int mCameraId = -1;
    private List<BarcodeFormat> barcodeFormatList;
    private DbHelper dbHelper;
    /**
     * Snapshot taken once in onCreate. Products added to the database later are not seen by
     * lookups until the activity is recreated.
     */
    private List<OProducts> productsList;

    ViewGroup contentFrame;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // A non-null bundle means recreation, so the saved settings are restored with the same
        // defaults used for a fresh start: flash off, autofocus on, camera -1.
        if(state != null) {
            mFlash = state.getBoolean(FLASH_STATE, false);
            mAutoFocus = state.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = state.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = state.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }
        setContentView(R.layout.activity_updated_scanner);
        setupToolbar();

        contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZBarScannerView(this);
        // setupFormats runs after mScannerView is created so that its null check passes and the
        // formats reach the view.
        setupFormats();
        contentFrame.addView(mScannerView);

        getSupportActionBar().setTitle(getResources().getString(R.string.Scanner));

        final EditText edBarcode = (EditText) findViewById(R.id.edBarcode);
        Button btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProductOnQRCode(edBarcode.getText().toString());
            }
        });

        // onResume applies this fixed list to the scanner on every resume, after setupFormats has
        // applied the selected indices.
        barcodeFormatList = new ArrayList<>();
        barcodeFormatList.add(BarcodeFormat.PARTIAL);
        barcodeFormatList.add(BarcodeFormat.EAN8);
        barcodeFormatList.add(BarcodeFormat.UPCE);
        barcodeFormatList.add(BarcodeFormat.ISBN10);
        barcodeFormatList.add(BarcodeFormat.UPCA);
        barcodeFormatList.add(BarcodeFormat.EAN13);
        barcodeFormatList.add(BarcodeFormat.ISBN13);
        barcodeFormatList.add(BarcodeFormat.I25);
        barcodeFormatList.add(BarcodeFormat.DATABAR);
        barcodeFormatList.add(BarcodeFormat.DATABAR_EXP);
        barcodeFormatList.add(BarcodeFormat.CODABAR);
        barcodeFormatList.add(BarcodeFormat.CODE39);
        barcodeFormatList.add(BarcodeFormat.PDF417);
        barcodeFormatList.add(BarcodeFormat.QRCODE);
        barcodeFormatList.add(BarcodeFormat.CODE93);
        barcodeFormatList.add(BarcodeFormat.CODE128);

        initDatabase();
        getProductsFromDB();
    }

    private void initDatabase() {
        // The database name joined with the user ID selects a per-user database instance.
        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(SharedData.getID(this)));
    }

    private void getProductsFromDB() {
        productsList = dbHelper.getProductForAutoComplete();

        if (productsList.isEmpty()) {
            Toast.makeText(UpdatedScanner.this, getResources().getString(R.string.product_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void getProductOnQRCode(String barcode) {
        List<BarcodeItem> barcodeItemList = new ArrayList<>();
        boolean isExists = false;
        // Linear search that stops at the first product whose barcode text equals the input. Both
        // sides go through String.valueOf, so a non-String barcode is compared by its text form.
        for (int i = 0; i < productsList.size(); i++) {
            if (String.valueOf(productsList.get(i).getBarcode()).equals(String.valueOf(barcode))) {
                isExists = true;
                barcodeItemList.add(new BarcodeItem(productsList.get(i).getBarcode(), productsList.get(i).getId()));
                Toast.makeText(UpdatedScanner.this, getResources().getString(R.string.ScannedSuccessfully), Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // addBarcode below still runs when nothing matched, receiving an empty list.
        if (!isExists) {
            Toast.makeText(UpdatedScanner.this, getResources().getString(R.string.Productnotfound), Toast.LENGTH_SHORT).show();
        }

        // The "cust_id" extra defaults to 0, and 0 falls back to the stored customer ID. parseInt
        // throws NumberFormatException if that stored value is not numeric.
        Integer custId = getIntent().getIntExtra("cust_id", 0);
        if (custId == 0) {
            custId = Integer.parseInt(SharedData.getCustID(getApplication()));
        }
        dbHelper.addBarcode(barcodeItemList, custId);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
        mScannerView.setFormats(barcodeFormatList);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The save item ends the screen with RESULT_OK. Every item, including this one, still goes
        // through the superclass handler.
        if (id == R.id.action_save) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResult(Result rawResult) {
        // Failures while playing the notification sound are swallowed, so a missing ringtone
        // cannot stop the scan from being processed.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }

        getProductOnQRCode(rawResult.getContents());

        // The scanner view pauses its preview after delivering a result. Posting
        // resumeCameraPreview after 3000 ms gives a three-second gap before the next code can be
        // read.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(UpdatedScanner.this);
            }
        }, 3000);
    }

    public void closeMessageDialog() {
        closeDialog("scan_results");
    }

    public void closeFormatsDialog() {
        closeDialog("format_selector");
    }

    /**
     * Looks a dialog up by fragment tag and dismisses it only if it is currently attached, so
     * calling it with no dialog open does nothing.
     */
    public void closeDialog(String dialogName) {
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(dialogName);
        if(fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onFormatsSaved(ArrayList<Integer> selectedIndices) {
        // The new indices replace the old ones and are pushed to the view at once. Passing null or
        // an empty list resets the selection to every format.
        mSelectedIndices = selectedIndices;
        setupFormats();
    }

    @Override
    public void onCameraSelected(int cameraId) {
        mCameraId = cameraId;
        // Restarting with the new id opens that camera, then the stored flash and autofocus
        // settings are applied to it again.
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            // For example, if ALL_FORMATS has n entries, the selection becomes 0 through n-1.
            for(int i = 0; i < BarcodeFormat.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(BarcodeFormat.ALL_FORMATS.get(index));
        }
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and reopened in onResume. The scan-results and
        // format dialogs are closed by tag so they are not left over the stopped preview.
        mScannerView.stopCamera();
        closeMessageDialog();
        closeFormatsDialog();
    }
}
