package com.ixverio.mobile.android_pos_v12.addons.orders.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.customer.adapter.CustomerSearchAdapter;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerListItems;
import com.ixverio.mobile.android_pos_v12.addons.orders.Adapter.ProductSelectionAdapter;
import com.ixverio.mobile.android_pos_v12.addons.orders.Fragment.LineDetailsFragment;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.orders.interfaces.OnQuantityUpdate;
import com.ixverio.mobile.android_pos_v12.addons.products.Adapter.ProductListAdapter;
import com.ixverio.mobile.android_pos_v12.addons.products.Adapter.ProductListAdapter2;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductListItems;
import com.ixverio.mobile.android_pos_v12.addons.scanner.UpdatedScanner;
import com.ixverio.mobile.android_pos_v12.addons.scanner.item.BarcodeItem;
import com.ixverio.mobile.android_pos_v12.data.OProductItem;
import com.ixverio.mobile.android_pos_v12.data.OProducts;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.DetectChangeInterface;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooconstant.TaxValueInterface;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The order editor. The order list starts it with "local_id" 0 and "status" "draft" for a new
 * order, or with a stored order's local id and state. A draft can be changed: its customer
 * (CustomerSearchAdapter), its products (ProductSelectionAdapter, or the barcode scanner), each
 * line's quantity and discount or its return (LineDetailsFragment), with each line's taxed total
 * worked out by ProductListAdapter. Saving stores the order and its lines as a draft and opens
 * OrderDone, which leads to Payment. An order in any other state is shown read-only
 * (ProductListAdapter2).
 */
public class OrderDetails_New extends AppCompatActivity implements View.OnClickListener,
        TaxValueInterface, DetectChangeInterface, OnQuantityUpdate,
        LineDetailsFragment.OnFragmentInteractionListener {

    /**
     * Extra keys of the saved order for OrderDone and Payment: its local id (int) and its name.
     */
    public static final String INTENT_ORDER_ID = "intent_order_id";
    public static final String INTENT_ORDER_NAME = "intent_order_name";
    private static final int SCAN_PRODUCTS = 103;
    private static final int ORDER_DONE = 104;

    private TextView tvCustomer, tvDataUntaxedAmount, tvDataTaxes, tvDataTotalAmount;
    private RecyclerView rvOrderLines;
    private DbHelper dbHelper;
    private boolean isEditable;

    /**
     * The order's local id, 0 until a new order is saved, and what is kept of it.
     */
    private int mLocalId;
    private Db_POS_Order mOrder;
    private String mOrderName;
    private String mDateOrder;
    private int mPartnerId = 0;
    private String mPartnerName = "";

    private List<OProductItem> mOrderItems = new ArrayList<>();
    private List<OProducts> mProducts = new ArrayList<>();
    private List<CustomerListItems> mCustomers = new ArrayList<>();
    private CustomerSearchAdapter mCustomerSearchAdapter;
    private AlertDialog mCustomerDialog, mProductDialog;
    private List<ProductListItems> mProductItems = new ArrayList<>();

    /**
     * Each line's tax, times its quantity, as ProductListAdapter reports it, by product id.
     */
    private HashMap<Integer, BigDecimal> mLineTaxes = new HashMap<>();
    private BigDecimal mUntaxedAmount = new BigDecimal(0);
    private BigDecimal mTaxAmount = new BigDecimal(0);
    private BigDecimal mTotalAmount = new BigDecimal(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.order_new));
        }

        dbHelper = DbHelper.getInstance(this, SharedData.getDatabaseName(this).concat(SharedData.getID(this)));

        Intent intent = getIntent();
        mLocalId = intent.getIntExtra("local_id", 0);
        // Only a draft can be changed; a paid, posted, invoiced or cancelled order is shown as it is.
        isEditable = "draft".equals(intent.getStringExtra("status"));

        tvCustomer = findViewById(R.id.tvCustomer);
        tvDataUntaxedAmount = findViewById(R.id.tvDataUntaxedAmount);
        tvDataTaxes = findViewById(R.id.tvDataTaxes);
        tvDataTotalAmount = findViewById(R.id.tvDataTotalAmount);
        rvOrderLines = findViewById(R.id.rvOrderLines);
        View btnScan = findViewById(R.id.btnScan);
        View btnAddProducts = findViewById(R.id.btnAddProducts);
        View btnSaveOrder = findViewById(R.id.btnSaveOrder);

        rvOrderLines.setLayoutManager(new LinearLayoutManager(this));
        if (isEditable) {
            rvOrderLines.setAdapter(new ProductListAdapter(this, mOrderItems, this, this));
            tvCustomer.setOnClickListener(this);
            btnScan.setOnClickListener(this);
            btnAddProducts.setOnClickListener(this);
            btnSaveOrder.setOnClickListener(this);
            initLineLongPress();
        } else {
            rvOrderLines.setAdapter(new ProductListAdapter2(this, mOrderItems));
            btnScan.setVisibility(View.GONE);
            btnAddProducts.setVisibility(View.GONE);
            btnSaveOrder.setVisibility(View.GONE);
            findViewById(R.id.tvLineHint).setVisibility(View.GONE);
        }

        // The adapters work out each line's taxed price while they bind it, so the totals are read
        // once the lines are laid out.
        rvOrderLines.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showTotals();
            }
        });

        new GetOrderFromDb(this, dbHelper).execute();
    }

    /**
     * A long press on a line offers to change its quantity and discount, or to return it.
     */
    private void initLineLongPress() {
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View line = rvOrderLines.findChildViewUnder(e.getX(), e.getY());
                if (line != null) {
                    showLineOptions(mOrderItems.get(rvOrderLines.getChildAdapterPosition(line)));
                }
            }
        });
        rvOrderLines.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    /**
     * Loads the stored products and customers for picking and, for a stored order, the order and
     * its lines.
     */
    private static class GetOrderFromDb extends AsyncTask<Void, Void, List<Db_OrderLines>> {

        private WeakReference<OrderDetails_New> reference;
        private DbHelper dbHelper;
        private int localId;
        private int sessionId;
        private Db_POS_Order order;
        private List<OProducts> products;
        private List<CustomerListItems> customers = new ArrayList<>();

        GetOrderFromDb(OrderDetails_New activity, DbHelper dbHelper) {
            this.dbHelper = dbHelper;
            reference = new WeakReference<>(activity);
            localId = activity.mLocalId;
            sessionId = SharedData.getSessionId(activity);
        }

        @Override
        protected List<Db_OrderLines> doInBackground(Void... voids) {
            products = dbHelper.getProductForAutoComplete();

            Cursor cursor = dbHelper.getCustomersForList();
            while (cursor.moveToNext()) {
                customers.add(new CustomerListItems(cursor.getInt(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("image")), cursor.getString(cursor.getColumnIndex("email")),
                        cursor.getString(cursor.getColumnIndex("website"))));
            }
            cursor.close();

            List<Db_OrderLines> lines = new ArrayList<>();
            if (localId > 0) {
                for (Db_POS_Order sessionOrder : dbHelper.getAllOrdersBySession(sessionId)) {
                    if (sessionOrder.get_id() == localId) {
                        order = sessionOrder;
                    }
                }
                lines = dbHelper.getOrderLinesByLocalOrderId(localId);
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<Db_OrderLines> lines) {
            super.onPostExecute(lines);
            OrderDetails_New activity = reference.get();
            if (activity == null) {
                return;
            }
            activity.mProducts = products;
            activity.mCustomers = customers;
            if (order != null) {
                activity.mOrder = order;
                activity.mOrderName = order.getName();
                activity.mDateOrder = order.getDate_order();
                activity.mPartnerId = order.getPartner_id();
                activity.mPartnerName = order.getPartner_name() != null ? order.getPartner_name() : "";
                activity.tvCustomer.setText(activity.mPartnerName);
                if (activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().setTitle(order.getName());
                }
            }
            // A stored line becomes a cart line of its product, at its own price, discount and
            // quantity (negative for a return).
            for (Db_OrderLines line : lines) {
                activity.mOrderItems.add(new OProductItem(line.getProduct_id(), line.getProductName(), 0,
                        line.getPrice(), line.getQty().intValue(), "", "", 0, line.getTax_ids(), localId,
                        line.getId(), line.getDiscount(), 0.0, new BigDecimal(0)));
            }
            activity.refreshLines();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCustomer:
                showCustomers();
                break;
            case R.id.btnAddProducts:
                showProducts();
                break;
            case R.id.btnScan:
                // The scanner records the products it finds for this customer (0 for none); they
                // are added to the order when it returns RESULT_OK.
                Intent intent = new Intent(this, UpdatedScanner.class);
                intent.putExtra("cust_id", mPartnerId);
                startActivityForResult(intent, SCAN_PRODUCTS);
                break;
            case R.id.btnSaveOrder:
                if (mOrderItems.isEmpty()) {
                    Toast.makeText(this, getString(R.string.order_no_products), Toast.LENGTH_SHORT).show();
                } else {
                    showTotals();
                    new SaveOrderToDb(this, dbHelper).execute();
                }
                break;
        }
    }

    private void showCustomers() {
        mCustomerSearchAdapter = new CustomerSearchAdapter(this, mCustomers, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                CustomerListItems customer = mCustomerSearchAdapter.getItem(position);
                // The order carries the customer's server id; one made here and not yet synced
                // has none (0), and goes to the server without a customer.
                mPartnerId = customer.getId();
                mPartnerName = customer.getName();
                tvCustomer.setText(mPartnerName);
                mCustomerDialog.dismiss();
            }
        }, "List");

        mCustomerDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.order_choose_customer)
                .setView(searchList(R.string.order_search_customers, mCustomerSearchAdapter,
                        mCustomerSearchAdapter.getFilteredList()))
                .setNegativeButton(R.string.order_cancel, null)
                .create();
        mCustomerDialog.show();
    }

    /**
     * Lists the stored products with a quantity each; Add puts every product picked on the order.
     */
    private void showProducts() {
        mProductItems = new ArrayList<>();
        for (OProducts product : mProducts) {
            mProductItems.add(new ProductListItems(product.getName(), String.valueOf(product.getSale_price()),
                    product.getImage()));
        }
        ProductSelectionAdapter adapter = new ProductSelectionAdapter(this, mProductItems, this);

        mProductDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.order_add_products)
                .setView(searchList(R.string.order_search_products, adapter, adapter.getFilteredList()))
                .setPositiveButton(R.string.order_add_products, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked quantities are kept on the rows, in the order of mProducts.
                        for (int i = 0; i < mProductItems.size(); i++) {
                            if (mProductItems.get(i).getSelectedQty() > 0) {
                                addProduct(mProducts.get(i), mProductItems.get(i).getSelectedQty());
                            }
                        }
                        refreshLines();
                    }
                })
                .setNegativeButton(R.string.order_cancel, null)
                .create();
        mProductDialog.show();
    }

    /**
     * A dialog's search field over its list, which the filter narrows as the text changes.
     */
    private View searchList(int hint, RecyclerView.Adapter adapter, final Filter filter) {
        View view = getLayoutInflater().inflate(R.layout.dialog_order_search_list, null);
        EditText edSearch = view.findViewById(R.id.edSearchList);
        edSearch.setHint(hint);
        RecyclerView rvSearchList = view.findViewById(R.id.rvSearchList);
        rvSearchList.setLayoutManager(new LinearLayoutManager(this));
        rvSearchList.setAdapter(adapter);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // ProductSelectionAdapter matches the lower-cased names against the text as given.
                filter.filter(s.toString().toLowerCase());
            }
        });
        return view;
    }

    @Override
    public void updateQty(boolean isLoad, int quantity) {
        // The picking dialog's Add button shows the quantity picked of all its products.
        int picked = 0;
        for (ProductListItems item : mProductItems) {
            picked += item.getSelectedQty();
        }
        if (mProductDialog != null && mProductDialog.isShowing()) {
            mProductDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.order_add_products_count, picked));
        }
    }

    /**
     * A product already on the order gets the quantity added to its line; another gets a new line.
     */
    private void addProduct(OProducts product, int quantity) {
        for (OProductItem item : mOrderItems) {
            if (item.getId().equals(product.getId())) {
                item.setQuantity(item.getQuantity() + quantity);
                return;
            }
        }
        mOrderItems.add(new OProductItem(product.getId(), product.getName(), product.getTmpl_id(),
                product.getSale_price(), quantity, product.getBarcode(), product.getImage(),
                product.getCategory_id(), product.getCustomer_taxes(), mLocalId, 0, 0, 0.0, new BigDecimal(0)));
    }

    private void refreshLines() {
        rvOrderLines.getAdapter().notifyDataSetChanged();
    }

    private void showLineOptions(final OProductItem item) {
        String[] options = {getString(R.string.order_line_edit), getString(R.string.order_line_return)};
        new AlertDialog.Builder(this)
                .setTitle(item.getName())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLineDetails(item, which == 1);
                    }
                })
                .show();
    }

    private void showLineDetails(OProductItem item, boolean isReturn) {
        Db_OrderLines line = new Db_OrderLines(0, item.getOrder_line_ID(), mLocalId, 0, mOrderName, item.getId(),
                item.getName(), item.getQuantity().doubleValue(), item.getSale_price(), item.getTax_id(),
                item.getDiscount(), null, true, isReturn, null, null, null, null, null, false, false, "");
        LineDetailsFragment.newInstance(item.getOrder_line_ID(), 0, item.getId(), line, isReturn)
                .show(getSupportFragmentManager(), "LineDetailsFragment");
    }

    @Override
    public void onFragmentInteraction(List<Db_OrderLines> lines, boolean isReturn) {
        // The dialog gives the quantity negated for a return.
        for (Db_OrderLines line : lines) {
            for (OProductItem item : mOrderItems) {
                if (item.getId() == line.getProduct_id()) {
                    item.setQuantity(line.getQty().intValue());
                    item.setDiscount(line.getDiscount());
                }
            }
        }
        refreshLines();
    }

    @Override
    public void setTaxes(HashMap<Integer, BigDecimal> taxes) {
        mLineTaxes.putAll(taxes);
        showTotals();
    }

    @Override
    public void isChanged(boolean changed) {
        if (changed) {
            showTotals();
        }
    }

    /**
     * The total is each line's quantity times its taxed price, the taxes are the lines' taxes and
     * the untaxed amount is what remains. A read-only order shows the taxes stored with it.
     */
    private void showTotals() {
        BigDecimal total = new BigDecimal(0);
        BigDecimal taxes = new BigDecimal(0);
        for (OProductItem item : mOrderItems) {
            // A line added since the last layout has no taxed price yet.
            if (item.getTempPrice() != null) {
                total = total.add(item.getTempPrice().multiply(new BigDecimal(item.getQuantity())));
            }
            if (mLineTaxes.containsKey(item.getId())) {
                taxes = taxes.add(mLineTaxes.get(item.getId()));
            }
        }
        if (!isEditable && mOrder != null) {
            taxes = mOrder.getAmount_tax();
        }
        mTotalAmount = total.setScale(2, BigDecimal.ROUND_HALF_UP);
        mTaxAmount = taxes.setScale(2, BigDecimal.ROUND_HALF_UP);
        mUntaxedAmount = mTotalAmount.subtract(mTaxAmount);

        setAmount(tvDataUntaxedAmount, mUntaxedAmount);
        setAmount(tvDataTaxes, mTaxAmount);
        setAmount(tvDataTotalAmount, mTotalAmount);
    }

    /**
     * Shows the amount with the currency placed by its position. The text is set only when it
     * changes, as each new text lays the screen out again.
     */
    private void setAmount(TextView textView, BigDecimal amount) {
        String currency = SharedData.getCurrency(this);
        String text;
        if (SharedData.getCurrencyPOS(this).equals("before")) {
            text = currency + " " + String.format("%.2f", amount);
        } else {
            text = String.format("%.2f", amount) + " " + currency;
        }
        if (!text.equals(textView.getText().toString())) {
            textView.setText(text);
        }
    }

    /**
     * Stores the order as a draft of the open session, then its lines in place of those stored
     * before, and gives the order's local id.
     */
    private static class SaveOrderToDb extends AsyncTask<Void, Void, Integer> {

        private WeakReference<OrderDetails_New> reference;
        private DbHelper dbHelper;
        private Db_POS_Order order;
        private List<OProductItem> items;
        private HashMap<Integer, BigDecimal> lineTaxes;

        SaveOrderToDb(OrderDetails_New activity, DbHelper dbHelper) {
            this.dbHelper = dbHelper;
            reference = new WeakReference<>(activity);
            items = new ArrayList<>(activity.mOrderItems);
            lineTaxes = new HashMap<>(activity.mLineTaxes);

            if (activity.mOrderName == null) {
                Date now = new Date();
                activity.mOrderName = "Order " + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now);
                // The server's form of a date: UTC, "yyyy-MM-dd HH:mm:ss".
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                activity.mDateOrder = serverFormat.format(now);
            }

            Db_POS_Order stored = activity.mOrder;
            BigDecimal zero = new BigDecimal(0);
            if (stored != null) {
                order = new Db_POS_Order(activity.mLocalId, stored.getId(), stored.getName(), stored.getDate_order(),
                        stored.getSession_id(), stored.getSession_name(), activity.mPartnerId, activity.mPartnerName,
                        stored.getUser_id(), stored.getUser_name(), stored.getSale_journal_id(),
                        stored.getSale_journal_name(), "draft", zero, zero, activity.mTaxAmount,
                        activity.mTotalAmount, stored.getWrite_date(), true);
            } else {
                order = new Db_POS_Order(activity.mLocalId, 0, activity.mOrderName, activity.mDateOrder,
                        SharedData.getSessionId(activity), SharedData.getSessionName(activity), activity.mPartnerId,
                        activity.mPartnerName, Integer.parseInt(SharedData.getID(activity)),
                        SharedData.getUserFullName(activity), 0, "", "draft", zero, zero, activity.mTaxAmount,
                        activity.mTotalAmount, null, true);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            dbHelper.addOrdersToLocal(Collections.singletonList(order));

            // A new order's local id is that of the newest stored order of its name.
            int localId = order.get_id();
            if (localId == 0) {
                for (Db_POS_Order sessionOrder : dbHelper.getAllOrdersBySession(order.getSession_id())) {
                    if (sessionOrder.getName().equals(order.getName()) && sessionOrder.get_id() > localId) {
                        localId = sessionOrder.get_id();
                    }
                }
            }

            List<Db_OrderLines> lines = new ArrayList<>();
            for (OProductItem item : items) {
                BigDecimal quantity = new BigDecimal(item.getQuantity());
                BigDecimal priceSubtotalIncl = item.getTempPrice().multiply(quantity).setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal tax = lineTaxes.containsKey(item.getId()) ? lineTaxes.get(item.getId()) : new BigDecimal(0);
                tax = tax.setScale(2, BigDecimal.ROUND_HALF_UP);
                BigDecimal discountAmount = new BigDecimal(item.getSale_price()).multiply(quantity)
                        .multiply(new BigDecimal(item.getDiscount())).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                lines.add(new Db_OrderLines(0, item.getOrder_line_ID(), localId, order.getId(), order.getName(),
                        item.getId(), item.getName(), quantity.doubleValue(), item.getSale_price(), item.getTax_id(),
                        item.getDiscount(), null, true, item.getQuantity() < 0, priceSubtotalIncl.subtract(tax),
                        priceSubtotalIncl, tax, discountAmount, priceSubtotalIncl, false, false, ""));
            }
            dbHelper.deleteSyncedLines(Collections.singletonList(String.valueOf(localId)));
            dbHelper.updateOrderLineLocal(lines, true);
            return localId;
        }

        @Override
        protected void onPostExecute(Integer localId) {
            super.onPostExecute(localId);
            OrderDetails_New activity = reference.get();
            if (activity == null) {
                return;
            }
            activity.mLocalId = localId;

            Intent intent = new Intent(activity, OrderDone.class);
            intent.putExtra(INTENT_ORDER_ID, localId);
            intent.putExtra(INTENT_ORDER_NAME, order.getName());
            intent.putExtra("tvDataUntaxedAmount", activity.mUntaxedAmount.doubleValue());
            intent.putExtra("tvDataTaxes", activity.mTaxAmount.doubleValue());
            intent.putExtra("tvDataTotalAmount", activity.mTotalAmount.doubleValue());
            intent.putExtra("customerName", activity.mPartnerName);
            activity.startActivityForResult(intent, ORDER_DONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ORDER_DONE) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == SCAN_PRODUCTS) {
            // Each barcode the scanner recorded for the customer adds one of its product.
            for (BarcodeItem barcode : dbHelper.getBarcodes(mPartnerId)) {
                for (OProducts product : mProducts) {
                    if (product.getId().equals(barcode.getProductId())) {
                        addProduct(product, 1);
                    }
                }
            }
            dbHelper.deleteBarcodes(mPartnerId);
            refreshLines();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The order list reloads on RESULT_OK, so it shows whatever was saved here.
        setResult(RESULT_OK);
        finish();
    }
}
