/*
 * Runs checkout for one locally stored order: it shows the totals, takes a tendered amount and a
 * payment method, records the payment in the local database, and can print a receipt to a saved
 * Bluetooth printer. onCreate reads the order id, name, customer and three amounts from the
 * intent, then starts two background tasks. One task fills mDbOrderLines and the other fills the
 * total, paid and remaining labels. onClick parses those labels, writes the order state and a
 * payment row through makePayment, and then asks whether to print. Printing builds a 30-column
 * text with printSample, writes it over an RFCOMM socket on worker threads, and finishes the
 * activity.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.activity.OrderDetails_New;
import com.ixverio.mobile.android_pos_v12.addons.payment.fragment.Fr_Payment_Method;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AmountInfo;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.OrderPaymentInfo;
import com.ixverio.mobile.android_pos_v12.appconstant.AmountDataTransferInterface;
import com.ixverio.mobile.android_pos_v12.appconstant.JournalDataTransferInterface;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.helpers.UtilityCommon;
import com.ixverio.mobile.android_pos_v12.helpers.reciept_table.Block;
import com.ixverio.mobile.android_pos_v12.helpers.reciept_table.Board;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * This Class is used to Do The Payment.
 */
public class Payment extends AppCompatActivity implements View.OnClickListener, AmountDataTransferInterface, JournalDataTransferInterface, Fr_Payment_Method.OnFragmentInteractionListener {

    TextView tvCustName, tvOrderRef, tvTotalAmount, tvPaidAmount, tvPaymentMethod,tvAddPaymentMethod, tvRemainingAmount;
    FloatingActionButton fabAddItem;
    RecyclerView rvPaymentItems;
    Button btn_makePayment;
    ProgressDialog progressDialog;
    private DbHelper dbHelper;
    /**
     * Set once in onCreate from the intent. The order id defaults to 0 when the extra is absent,
     * and the database lookups and makePayment then use that 0.
     */
    private int mIntentOrderId;
    private String mIntentOrderName;
    private String mIntentCustomer;
    private EditText edAmountToBePaid;
    /**
     * Filled in place by GetOrderLineFromLocal and read by printSample. It stays empty if the task
     * finds no lines or has not finished, and the receipt then has no item rows.
     */
    private List<Db_OrderLines> mDbOrderLines = new ArrayList<Db_OrderLines>();
    /**
     * The statement, journal and account ids come from onFragmentInteraction and stay 0 until a
     * method is picked. onClick treats mJournalId 0 as "no method chosen", but only when the total
     * is not negative.
     */
    private int mStatementId = 0;
    private int mJournalId = 0;
    private int mAccId = 0;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * The writer thread that Imprimiendo starts for each print.
     */
    Thread printThread;
    /**
     * Milliseconds the writer thread waits before it sends any bytes.
     */
    protected int printDelay = 4000;
    /**
     * Written by the print worker thread just before handlerError is signalled, and read by
     * handlerError on the UI thread.
     */
    String mensaje;
    /**
     * Ends a failed print on the UI thread: the progress dialog goes and mensaje is shown.
     */
    private  Handler handlerError = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressDialog.dismiss();
            Toast.makeText(Payment.this, mensaje, Toast.LENGTH_LONG).show();
            return true;
        }
    });
    private  Handler handlerFinish = new Handler();
    /**
     * Taken from the intent and used only on the receipt. They print through String.valueOf, so
     * 12.5 appears as "12.5", not in the "00.00" style of the other amounts.
     */
    private double dataUntaxedAmount = 0;
    private double dataTaxes = 0;
    private double dataTotalAmount = 0;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Checkout");
        }

        String posDb = SharedData.getID(Payment.this);
        // The database name is the base name followed by the user id. GetTotalAmount builds the
        // same name, so both reach the same database.
        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(posDb));

        tvCustName = findViewById(R.id.tvCustName);
        tvOrderRef = findViewById(R.id.tvOrderRef);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvPaidAmount = findViewById(R.id.tvPaidAmount);
        tvRemainingAmount = findViewById(R.id.tvRemainingAmount);
        fabAddItem = findViewById(R.id.fabAddItem);
        rvPaymentItems = findViewById(R.id.rvPaymentItems);
        btn_makePayment = findViewById(R.id.btn_makePayment);
        tvPaymentMethod = findViewById(R.id.tvPaymentMethod);
        edAmountToBePaid = findViewById(R.id.edAmountToBePaid);
        tvAddPaymentMethod = findViewById(R.id.tvAddPaymentMethod);

        btn_makePayment.setOnClickListener(this);
        fabAddItem.setOnClickListener(this);
        tvAddPaymentMethod.setOnClickListener(this);
        Intent intent = getIntent();
        mIntentOrderId = intent.getIntExtra(OrderDetails_New.INTENT_ORDER_ID, 0);
        mIntentOrderName = intent.getStringExtra(OrderDetails_New.INTENT_ORDER_NAME);
        mIntentCustomer = intent.getStringExtra("customerName");

        dataUntaxedAmount = intent.getDoubleExtra("tvDataUntaxedAmount",0);
        dataTaxes = intent.getDoubleExtra("tvDataTaxes",0);
        dataTotalAmount = intent.getDoubleExtra("tvDataTotalAmount",0);

        // Both tasks run off the UI thread and post their results back. Until GetTotalAmount
        // finishes, tvTotalAmount still holds the layout's text, and onClick parses that label.
        GetOrderLineFromLocal getOrderLineFromLocal = new GetOrderLineFromLocal(this);
        getOrderLineFromLocal.execute(dbHelper);
        GetTotalAmount getTotalAmount = new GetTotalAmount(this);
        getTotalAmount.execute(mIntentOrderId);
        // The header comes straight from the intent values, so it appears before either task
        // returns.
        setHeaderDetails();

        onBluetooth();
    }

    /**
     * Called by Fr_Payment_Method when a method is picked. The ids are kept for makePayment, and
     * the name is shown in place of any earlier choice.
     */
    @Override
    public void onFragmentInteraction(Integer statement_id, int journalId, String name, int accId) {

        mStatementId = statement_id;
        Log.d("<>check", "onFragmentInteraction: statement id " + statement_id);
        mJournalId = journalId;
        tvPaymentMethod.setText(name);
        mAccId = accId;

    }

    /**
     * Loads the order's lines for the receipt. It holds the activity only weakly, so a running
     * query does not keep a closed screen alive.
     */
    private static class GetOrderLineFromLocal extends AsyncTask<DbHelper, Void, List<Db_OrderLines>> {

        private WeakReference<Payment> reference;

        GetOrderLineFromLocal(Payment context) {
            reference = new WeakReference<Payment>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Db_OrderLines> doInBackground(DbHelper... params) {
            // A cleared weak reference stays cleared. So when this returns null, onPostExecute
            // also finds no activity and never touches the null list.
            Payment payment = reference.get();
            if (payment != null) {
                return params[0].getOrderLinesByLocalOrderId(payment.mIntentOrderId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Db_OrderLines> dbOrderLines) {
            super.onPostExecute(dbOrderLines);
            Payment payment = reference.get();
            if (payment != null) {
                // The list is replaced in place rather than reassigned, and printSample iterates
                // that same list. When nothing is found, only a toast appears and the list keeps
                // its earlier contents.
                if (dbOrderLines.size() > 0) {
                    payment.mDbOrderLines.clear();
                    payment.mDbOrderLines.addAll(dbOrderLines);
                } else {
                    Toast.makeText(payment, "No lines found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

        /**
         * Reads the order's AmountInfo by id and fills the total, paid and remaining labels that
         * onClick and printSample later parse back.
         */
        private static class GetTotalAmount extends AsyncTask<Integer, Void,AmountInfo> {

        private WeakReference<Payment> reference;

        GetTotalAmount(Payment context) {
            reference = new WeakReference<Payment>(context);
        }

        @Override
        protected AmountInfo doInBackground(Integer... params) {
            // A fresh AmountInfo is returned when the activity is gone. onPostExecute then sees no
            // activity and ignores it.
            AmountInfo amountInfo = new AmountInfo();
            Payment payment = reference.get();

                if (payment != null) {
                    String posDb = SharedData.getID(payment);
                    // The helper is looked up with the same database name that onCreate builds.
                    DbHelper dbH = DbHelper.getInstance(payment, SharedData.getDatabaseName(payment).concat(posDb));
                    amountInfo =  dbH.GetAmountInfo(params[0]);
                }
            return amountInfo;
        }

        @Override
        protected void onPostExecute(AmountInfo amountInfo) {
            super.onPostExecute(amountInfo);

            BigDecimal totalAmount, paidAmount, remainingAmount, taxAmount;

            Payment payment = reference.get();
            if (payment != null) {
                    totalAmount = amountInfo.getTotalAmount();
                    paidAmount = amountInfo.getPaidAmount();
                    taxAmount = amountInfo.getTaxAmount();

                // For a negative total, the entry field is locked at "0.0", which
                // isValidPaidAmount counts as no amount. The method picker is also hidden, so
                // onClick's negative branch runs without a journal.
                if(totalAmount.doubleValue() < 0){
                    payment.edAmountToBePaid.setEnabled(false);
                    payment.edAmountToBePaid.setText("0.0");
                    payment.tvAddPaymentMethod.setVisibility(View.INVISIBLE);

                }else{
                    payment.tvAddPaymentMethod.setVisibility(View.VISIBLE);
                    payment.edAmountToBePaid.setEnabled(true);
                }

                // HALF_EVEN to two places turns 10.125 into 10.12 and 10.135 into 10.14. onClick
                // and printSample later parse this two-decimal text, not the raw value.
                payment.tvTotalAmount.setText(String.valueOf(totalAmount.setScale(2, RoundingMode.HALF_EVEN)));
                payment.tvPaidAmount.setText(String.valueOf(paidAmount.setScale(2, RoundingMode.HALF_EVEN)));

                    // For example, a total of 50.00 with 20.00 already paid shows 30.00 remaining.
                    remainingAmount = totalAmount.subtract(paidAmount);

                    payment.tvRemainingAmount.setText(String.valueOf(remainingAmount.setScale(2, RoundingMode.HALF_EVEN)));
            }

        }
    }

    private void setHeaderDetails() {
        tvOrderRef.setText(mIntentOrderName);
        tvCustName.setText(mIntentCustomer);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_makePayment:

                // The total is parsed from the rounded label, not from dataTotalAmount, so all
                // checks compare against the two-decimal figure.
                BigDecimal totalAmount = new BigDecimal(tvTotalAmount.getText().toString());
                BigDecimal amountToBePaid = new BigDecimal(0);
                BigDecimal paidAmount = new BigDecimal(0);

                // An empty field leaves the amount at zero, and isValidPaidAmount later rejects it
                // in the non-negative branch.
                if (!edAmountToBePaid.getText().toString().isEmpty()) {
                    try {
                        amountToBePaid = new BigDecimal(edAmountToBePaid.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone decimal point is no amount.
                        Toast.makeText(Payment.this,"Invalid amount",Toast.LENGTH_SHORT).show();
                        // Leaves the switch without writing anything.
                        break;
                    }
                }
                // A negative entered amount is rejected for every total.
                if(amountToBePaid.doubleValue() < 0){
                    Toast.makeText(Payment.this,"Invalid amount",Toast.LENGTH_SHORT).show();
                }else{

                    if(totalAmount.doubleValue() < 0){

                        paidAmount = totalAmount.abs();       // suppose amount to be paid is -234
                        if(isValidPaidAmount()){
                            paidAmount = paidAmount.add(amountToBePaid);  // doing like -234 + amount to be paid
                        }

                        // Traced: with a total of -234.00 and the field locked at "0.0",
                        // paidAmount is 234.00. makePayment stores amount_return 234.0 and
                        // amount_paid -234.0, with journal, account and statement at 0 unless a
                        // method was picked.
                        Long result =  makePayment( paidAmount, totalAmount );

                        // A positive id from addPaymentInfo counts as success. By then updateSo
                        // has already marked the order paid, whatever this result is.
                        if(result > 0){
                            Toast.makeText(Payment.this,"Payment Successfully done.",Toast.LENGTH_SHORT).show();
                            showDialog();
                        }
                    }else{

                        // A non-negative total needs three things: an entered amount, a chosen
                        // journal, and an amount no smaller than the total.
                        if (isValidPaidAmount()) {
                            if (mJournalId == 0) {
                                Toast.makeText(Payment.this, "Select payment mode.", Toast.LENGTH_SHORT).show();

                            } else {

                                // A total of 50.00 with 40 entered is refused. With 60 entered,
                                // this branch runs with change of 10.00.
                                if(totalAmount.compareTo(amountToBePaid) > 0){
                                    Toast.makeText(Payment.this,"Invalid amount",Toast.LENGTH_SHORT).show();

                                }else{

                                    // change returned to the customer
                                    paidAmount = amountToBePaid.subtract(totalAmount);

                                    // amount_paid receives the tendered amount (60 in the
                                    // example), not the order total.
                                    Long result = makePayment(paidAmount,amountToBePaid);

                                    if(result > 0){
                                        Toast.makeText(Payment.this,"Payment Successfully done.",Toast.LENGTH_SHORT).show();
                                        showDialog();
                                    }
                                }

                            }
                        } else {
                            Toast.makeText(Payment.this, "Please enter amount.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }



                break;
            // Opens the method picker as a dialog. The choice comes back through
            // onFragmentInteraction.
            case R.id.tvAddPaymentMethod:
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fr_Payment_Method fr_payment_method = Fr_Payment_Method.newInstance("","");
                fr_payment_method.show(transaction, "Fr_Payment_Method");
                break;
        }
    }

    /**
     * Writes the order update and then inserts the payment row. The caller's success check sees
     * only the insert's return value.
     */
    private Long makePayment( BigDecimal paidAmount, BigDecimal amountToBePaid ) {

        // update order states
        ContentValues values = new ContentValues();
        // The first argument is stored as amount_return and the second as amount_paid, so callers
        // pass change first and the tendered amount second.
        values.put("state","paid");
        values.put("amount_return", paidAmount.doubleValue());
        values.put("amount_paid",amountToBePaid.doubleValue());
        dbHelper.updateSo(values,String.valueOf(mIntentOrderId)); // updating local status


        // add payment info to db
        OrderPaymentInfo orderPaymentInfo = new OrderPaymentInfo(mIntentOrderId, mAccId, amountToBePaid, mJournalId, mStatementId);// added payment info to Db
        return dbHelper.addPaymentInfo(orderPaymentInfo);
    }

    /**
     * The check is on the text only: just "", "0" and "0.0" count as no amount. "0.00" or "00"
     * pass and are treated as an amount.
     */
    private boolean isValidPaidAmount() {

        if(edAmountToBePaid.getText().toString().equalsIgnoreCase("0.0") || edAmountToBePaid.getText().toString().isEmpty() || edAmountToBePaid.getText().toString().equalsIgnoreCase("0") ){
            return false;
        }
        return true;
    }


    /**
     * "Yes" goes to printData, which finishes the activity once printing starts. "No" returns
     * RESULT_OK and closes. Cancelling the dialog leaves the activity open with the payment
     * already saved.
     */
    private void showDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Payment.this);
        builder.setTitle("Print");
        builder.setMessage("Would you like to print Receipt ?");
        builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        printData();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        builder.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * RESULT_OK is returned whether or not a payment was made.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setJournalValues(HashMap<Integer, Integer> journalMap, HashMap<Integer, Integer> accountMap) {

    }

    @Override
    public void setValues(HashMap<Integer, Double> data) {

    }

    private void onBluetooth() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Log.i("Log", "Bluetooth is Enabled");
            }

        }
    }


    /**
     * Reads the saved printer MAC. An empty value means no printer has been chosen.
     */
    void printData() {
        String mac = SharedData.getConnectedBTMac(Payment.this);

        // The receipt is built here only for the log. The print worker thread builds it again
        // inside imprimirPrueba.
        Log.d("<>test", "printData: --->" + printSample());
        // With no saved MAC, only an alert is shown and the activity stays open, so the user can
        // still leave or retry.
        if (mac.isEmpty()) {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Payment.this);
            alert.setTitle("Bluetooth");
            alert.setMessage("No bluetooth device selected. you can select paired bluetooth device from Setting/Printer ");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.create();
            alert.show();
        } else {
            imprimirPrueba(mac);

        }
    }

    /**
     * Shows a non-cancelable progress dialog, then connects and sends on a new thread, so the
     * blocking socket calls stay off the UI thread.
     */
    private void imprimirPrueba(final String mac) {
        this.progressDialog = new ProgressDialog(Payment.this);
        this.progressDialog.setTitle("Printing");
        this.progressDialog.setMessage("Please wait");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket mSocketByte = null;
                try {
                    // Gives this new worker thread its own Looper. Looper.myLooper().quit()
                    // releases it after a successful hand-off.
                    Looper.prepare();
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                            .getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        if (mBluetoothAdapter.isEnabled()) {

                            // getRemoteDevice rejects a malformed MAC string with an exception.
                            // The catch below turns that into the error toast.
                            BluetoothDevice mDevice = mBluetoothAdapter
                                    .getRemoteDevice(mac);
                            if (mDevice != null){

                                // standard serial port profile UUID
                                mSocketByte = mDevice
                                        .createRfcommSocketToServiceRecord(UUID
                                                .fromString("00001101-0000-1000-8000-00805F9B34FB"));
                                if (mSocketByte != null) {
                                    // connect blocks until the printer answers or fails. A failure
                                    // falls into the catch and shows "Could not print" with the
                                    // reason.
                                    mSocketByte.connect();
                                    // Imprimiendo only starts the delayed writer and finishes the
                                    // activity. The sleeps that follow just delay this thread's
                                    // end.
                                    Imprimiendo(mSocketByte, Payment.this.printSample());
                                    Thread.sleep(800);
                                } else {
                                    handlerError.sendEmptyMessage(0);
                                }
                                Thread.sleep(500);

                                handlerFinish.sendEmptyMessage(0);
                                Looper.myLooper().quit();
                            }
                        } else {
                            // This exception and the one below are caught below. Their messages
                            // appear in the toast as the reason.
                            throw new IllegalStateException("Bluetooth is off");
                        }
                    } else {
                        throw new IllegalStateException("This device has no Bluetooth");
                    }
                } catch (Exception e) {
                    // For example, a Bluetooth adapter that is off yields a toast reading "Could
                    // not print" followed by "Reason: Bluetooth is off".
                    String errMsg = e.getMessage();
                    mensaje = "Could not print \n";
                    if (errMsg != null) {
                        mensaje += "\n\nReason: " + errMsg;
                    }
                    handlerError.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * The bytes are written on a separate thread that first waits printDelay (4000 ms). This
     * method dismisses the dialog and finishes the activity right after starting that thread, so
     * the receipt is sent after the screen is gone. The thread keeps its own references to the
     * socket and text. An interrupted wait still sends the receipt, with a shorter pause before
     * flushing.
     */
    public void Imprimiendo(final BluetoothSocket sock, final String msg) {
        // The thread closes over sock and msg, so it can still send after the activity has
        // finished.
        printThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the monitor of the thread object itself. Nothing in the shown
                    // code notifies it, so it waits the full printDelay unless interrupted.
                    synchronized (this) {
                        wait(printDelay);
                    }
                    try {
                        OutputStream mmOutStream = sock.getOutputStream();
                        mmOutStream.write(msg.getBytes());
                        // The bytes are written, then there is a pause before the flush and close.
                        Thread.sleep(1500);
                        mmOutStream.flush();
                        mmOutStream.close();
                        handlerFinish.sendEmptyMessage(0);

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (sock != null)
                            sock.close();
                    } catch (Exception e) {
                    }
                } catch (InterruptedException ex) {
                    try {
                        OutputStream mmOutStream = sock.getOutputStream();
                        mmOutStream.write(msg.getBytes());
                        Thread.sleep(800);
                        mmOutStream.flush();
                        mmOutStream.close();
                        handlerFinish.sendEmptyMessage(0);

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (sock != null)
                            sock.close();
                    } catch (Exception e) {
                    }
                } catch (Throwable t) {
                    try {
                        OutputStream mmOutStream = sock.getOutputStream();
                        mmOutStream.write(msg.getBytes());
                        Thread.sleep(800);
                        mmOutStream.flush();
                        mmOutStream.close();
                        handlerFinish.sendEmptyMessage(0);

                        if (progressDialog != null)
                            progressDialog.dismiss();
                        sock.close();
                    } catch (Exception e) {
                    }
                    throw t;
                }
            }
        };

        // The activity closes right away. Printing finishes in the background about printDelay
        // plus 1500 ms later.
        printThread.start();
        if (progressDialog != null)
            progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Builds the receipt as plain text, section by section, in this order: title, company and
     * cashier header, item rows, subtotal and taxes, total with cash and change, and footer.
     */
    private String printSample() {
        StringBuilder stringBuilder = new StringBuilder();

        String cashier = SharedData.getUserFullName(Payment.this);

        // The pattern needs at least two integer digits and rounds HALF_EVEN. For example, 5
        // prints "05.00" and 123.456 prints "123.46". The decimal separator follows the device
        // locale.
        final DecimalFormat format = new DecimalFormat("00.00");
        // Quantities print as whole numbers. For example, 2.5 rounds HALF_EVEN to "2", and 3.5
        // rounds to "4".
        final DecimalFormat format_qty = new DecimalFormat("0");

        // Every full-width block uses 30 columns, which matches the 30-dash rules. Side-by-side
        // pairs split it into two 15-column blocks.
        int cWidth = 30;

        // Header
        Board b1 = new Board(cWidth);
        b1
                .setInitialBlock(new Block(b1, cWidth, 1, "POS\n").allowGrid(false)
                        .setBlockAlign(2)
                        .setDataAlign(8));
        stringBuilder.append(b1.invalidate().build().getPreview());

        String companyName = SharedData.getCompanyName(Payment.this);
        Log.d("<>test", "printSample: comp " + companyName);
        Board board = new Board(cWidth);
        board
                .setInitialBlock(new Block(board, cWidth, 1, companyName).allowGrid(false)
                        .setBlockAlign(2)
                        .setDataAlign(8));

        // The header text ends in a newline and is placed in a block three rows high.
        String header = "Cashier : "
                + cashier + "\nDate    : "
                + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                .format(new Date().getTime()) + "\n";

        board
                .getBlock(0)
                .setBelowBlock(new Block(board, cWidth, 3, header).allowGrid(false)
                        .setDataAlign(7));

        board
                .getBlock(1)
                .setBelowBlock(new Block(board, cWidth, 1, "------------------------------").allowGrid(false)
                        .setDataAlign(7));
        stringBuilder.append(board.invalidate().build().getPreview());

        // Order lines
        int i = 0;
        // Each line adds two rows: the product name, then "qty * price" on the left and the
        // discounted line total on the right.
        for (Db_OrderLines dbOrderLine : mDbOrderLines) {
            String name = dbOrderLine.getProductName();
            String qty = format_qty.format(dbOrderLine.getQty());
            String price = format.format(dbOrderLine.getPrice());
            // i counts the rows printed so far, so a blank line goes between items but not after
            // the last one.
            i++;
            BigDecimal b = new BigDecimal(dbOrderLine.getDiscount());

            // The discount is computed from the price rounded to two decimals as it is printed, not
            // from the printed text, whose separator follows the device's locale. It is then
            // multiplied by the unformatted quantity. For example, price 10.00 with discount 15 and
            // qty 3 prints 25.50.
            BigDecimal discount = new BigDecimal(dbOrderLine.getPrice()).setScale(2, RoundingMode.HALF_EVEN);
            // The percentage goes first and the rounded price second, which matches
            // calculateDiscount's parameter order.
            discount = calculateDiscount(b, discount);
            discount = discount.multiply(new BigDecimal(dbOrderLine.getQty()));

            String qtyPrice = qty + " * " + price;
            Board b2 = new Board(cWidth);
            b2
                    .setInitialBlock(new Block(b2, cWidth, 1, name)
                            .allowGrid(false)
                            .setBlockAlign(2)
                            .setDataAlign(7));
            Board b3 = new Board(cWidth);
            Block blcAm = new Block(b3, 15, 1, qtyPrice + "\n").allowGrid(false)
                    .setBlockAlign(1)
                    .setDataAlign(7);
            b3.setInitialBlock(blcAm);
            String disc = UtilityCommon.convertDoubleToTwoDigit(discount.doubleValue());
            blcAm.setRightBlock(new Block(b3, 15, 1, disc).allowGrid(false)
                    .setBlockAlign(3)
                    .setDataAlign(9));

            String line2 = b2.invalidate().build().getPreview();
            String line1 = b3.invalidate().build().getPreview();
            stringBuilder.append(line2);
            stringBuilder.append(line1);

            if (i != mDbOrderLines.size())
                stringBuilder.append("\n");
        }

        // Subtotal and taxes
        Board b2 = new Board(cWidth);
        b2
                .setInitialBlock(new Block(b2, cWidth, 1, "------------------------------").allowGrid(false)
                        .setBlockAlign(2)
                        .setDataAlign(8));

        // These double values print unrounded, unlike the item amounts.
        String subtotal = String.valueOf(dataUntaxedAmount);
        String taxes = String.valueOf(dataTaxes);

        String sectotal = subtotal
                + "\n" + taxes;

        Block blcAm2;
        b2
                .getBlock(0)
                .setBelowBlock(blcAm2 = new Block(b2, 15, 2, "Subtotal\nTaxes\n").allowGrid(false)
                        .setDataAlign(7));
        blcAm2.setRightBlock(new Block(b2, 15, 2, sectotal).allowGrid(false)
                .setDataAlign(9));

        String line3 = b2.invalidate().build().getPreview();

        Board b4 = new Board(cWidth);
        b4
                .setInitialBlock(new Block(b4, cWidth, 1, "------------------------------").allowGrid(false)
                        .setBlockAlign(2)
                        .setDataAlign(8));
        // Total
        String st = "TOTAL\n" + "CASH" + "\nCHANGE\n";
        // The field text was already parsed by onClick before any successful payment, so the same
        // text parses here.
        BigDecimal cash = new BigDecimal(edAmountToBePaid.getText().toString());
        BigDecimal edTotalAmount = new BigDecimal(tvTotalAmount.getText().toString());
        BigDecimal zero = new BigDecimal(0);
        // With cash 60 and a total of 50.00, CHANGE prints 10.00. Cash at or below the total
        // prints 00.00. For a total of -234.00 with the field at 0.0, cash is above the total and
        // CHANGE prints 234.00.
        BigDecimal change = cash.compareTo(edTotalAmount) > 0 ? cash.subtract(edTotalAmount) : zero;
        String amount = String.valueOf(dataTotalAmount) + "\n" + format.format(cash.doubleValue()) + "\n" + format.format(change.doubleValue());
        Block blcAm3;
        b4
                .getBlock(0)
                .setBelowBlock(blcAm3 = new Block(b4, 15, 3, st).allowGrid(false)
                        .setDataAlign(7));
        blcAm3.setRightBlock(new Block(b4, 15, 3, amount).allowGrid(false)
                .setDataAlign(9));

        String line4 = b4.invalidate().build().getPreview();

        // Footer
        String body2 = "------------------------------\n" + SharedData.getCompanyPhone(this) + "\n" + SharedData.getCompanyEmail(this) + " \n" + " \n" + " ";
        Board b5 = new Board(cWidth);
        b5
                .setInitialBlock(new Block(b5, cWidth, 4, body2).allowGrid(false)
                        .setBlockAlign(2)
                        .setDataAlign(8));
        // The session name sits on the left and the order reference on the right, each 15 columns
        // wide.
        String footer = "POS : " + SharedData.getSessionName(Payment.this);

        Block blcAm4;
        b5
                .getBlock(0)
                .setBelowBlock(blcAm4 = new Block(b5, 15, 2, footer).allowGrid(false)
                        .setDataAlign(7));
        blcAm4.setRightBlock(new Block(b5, 15, 1, tvOrderRef.getText().toString()).allowGrid(false)
                .setDataAlign(9));

        String line5 = b5.invalidate().build().getPreview();

        // Seven newlines are added after the footer at the end of the text.
        stringBuilder.append(line3)
                .append(line4).append(line5).append("\n\n\n\n\n\n\n");

        return stringBuilder.toString();
    }

    /**
     * Computes price minus price times percent over 100. For example, 10.00 with 15 gives 8.50.
     * Division by 100 always ends in an exact decimal, so divide without a rounding mode cannot
     * throw here.
     */
    private BigDecimal calculateDiscount(BigDecimal discount, BigDecimal stdPrice) {
        BigDecimal disc = new BigDecimal("0");
        disc = stdPrice.subtract(stdPrice.multiply(discount).divide(new BigDecimal("100")));
        return disc;
    }

}
