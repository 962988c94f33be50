/*
 * Shows a finished order's name and total in a full-screen window. Its button forwards the same
 * six intent extras it received to Payment with request code 100. When Payment returns RESULT_OK
 * for that request, or when the user presses back, it reports RESULT_OK to its own caller and
 * closes.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.payment.Payment;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

public class OrderDone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_order_done);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // Missing numeric extras fall back to 0 or 0.0, while missing string extras come back as
        // null.
        final int id = intent.getIntExtra(OrderDetails_New.INTENT_ORDER_ID, 0);
        final String name = intent.getStringExtra(OrderDetails_New.INTENT_ORDER_NAME);
        final double amount = intent.getDoubleExtra("tvDataUntaxedAmount", 0.0);
        final double taxAmount = intent.getDoubleExtra("tvDataTaxes", 0.0);
        final double total = intent.getDoubleExtra("tvDataTotalAmount", 0.0);
        final String customer = intent.getStringExtra("customerName");

        TextView orderIdView = (TextView) findViewById(R.id.tvOrderId);
        TextView amountView = (TextView) findViewById(R.id.tvAmount);
        orderIdView.setText(name);

        String currency = SharedData.getCurrency(this);
        // The currency symbol goes before the total only for "before"; for a currency "USD" and a
        // total of 12.5 that gives "USD 12.5", otherwise "12.5 USD". The double is joined
        // unformatted, so 10 shows as "10.0".
        if (SharedData.getCurrencyPOS(this).equals("before"))
            amountView.setText(currency + " " + total);
        else
            amountView.setText(total + " " + currency);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same keys this screen read, so the captured final values reach Payment
                // unchanged.
                Intent intent = new Intent(OrderDone.this, Payment.class);
                intent.putExtra(OrderDetails_New.INTENT_ORDER_ID, id);
                intent.putExtra(OrderDetails_New.INTENT_ORDER_NAME, name);
                intent.putExtra("tvDataUntaxedAmount", amount);
                intent.putExtra("tvDataTaxes", taxAmount);
                intent.putExtra("tvDataTotalAmount", total);
                intent.putExtra("customerName", customer);
                // The request code 100 is what onActivityResult matches to recognise Payment's
                // reply.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other outcome, such as a cancelled payment, keeps this screen open so the button can
        // be pressed again.
        if(resultCode == RESULT_OK && requestCode == 100){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, so the caller gets the same result code for leaving here as
        // for a completed payment.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
