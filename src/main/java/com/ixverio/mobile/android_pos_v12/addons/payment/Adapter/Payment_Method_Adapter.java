/*
 * A list adapter that shows the name of each account journal item in a payment_mode_items row,
 * inflating a row only when the list view offers none to reuse.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AccountJournalItems;

import java.util.List;

public class Payment_Method_Adapter extends ArrayAdapter<AccountJournalItems> {
    private Context context;
    private List<AccountJournalItems> accountJournalItems;

    public Payment_Method_Adapter(@NonNull Context context, @NonNull List<AccountJournalItems> objects) {
        // Resource 0 is passed because getView inflates its own layout, and the same list goes to
        // the base class and the field, so the count and getView index the same items.
        super(context, 0, objects);
        this.accountJournalItems = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A recycled row is reused as is and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_mode_items, parent, false);
        }
        AccountJournalItems accountJournalItem = accountJournalItems.get(position);
        TextView tvPayment = convertView.findViewById(R.id.tvPayment);
        tvPayment.setText(accountJournalItem.getName());
        return convertView;
    }
}
