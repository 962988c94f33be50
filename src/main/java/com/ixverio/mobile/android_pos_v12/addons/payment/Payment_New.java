/*
 * An activity that inflates the payment screen, sets its toolbar as the action bar, and binds its
 * text views, list, button, spinner and amount field. It then reads the order id and name from the
 * launching intent into static fields. No listeners, adapters or data loading are set up here.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.activity.OrderDetails_New;

public class Payment_New extends AppCompatActivity {
    TextView tvCustName, tvOrderRef, tvTotalAmount, tvPaidAmount, tvRemainingAmount;
    FloatingActionButton fabAddItem;
    RecyclerView rvPaymentItems;
    /**
     * Being static, these values are shared by every instance of the activity and stay after it
     * finishes; each onCreate overwrites them.
     */
    private static int mOrderId =0;
    private static String mOrderName = "";
    private Spinner spPaymentMode;
    private EditText edAmountToBePaid;
    Button btn_makePayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment__new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvCustName = findViewById(R.id.tvCustName);
        tvOrderRef = findViewById(R.id.tvOrderRef);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvPaidAmount = findViewById(R.id.tvPaidAmount);
        tvRemainingAmount = findViewById(R.id.tvRemainingAmount);
        fabAddItem = findViewById(R.id.fabAddItem);
        rvPaymentItems = findViewById(R.id.rvPaymentItems);
        btn_makePayment = findViewById(R.id.btn_makePayment);
        spPaymentMode = findViewById(R.id.spPaymentMode);
        edAmountToBePaid = findViewById(R.id.edAmountToBePaid);

        Intent intent = getIntent();
        // A missing order id extra gives 0, and a missing name extra gives null.
        mOrderId = intent.getIntExtra(OrderDetails_New.INTENT_ORDER_ID, 0);
        mOrderName = intent.getStringExtra(OrderDetails_New.INTENT_ORDER_NAME);
    }
}
