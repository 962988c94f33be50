/*
 * Renders POS orders as ListView rows showing reference, status, customer, date and total. getView
 * keeps each row's ViewHolder in the view tag so recycled rows skip the view lookups. It maps the
 * order state to a label and colour, and formats the total with the currency symbol placed
 * according to the stored currency-position setting.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.List;

public class OrderListviewAdapter extends ArrayAdapter<Db_POS_Order> {
    private List<Db_POS_Order> list;
    private Context context;

    /**
     * Resource id 0 is never used for inflation, because getView inflates orderlist_row_item
     * itself.
     */
    public OrderListviewAdapter(Context context, List<Db_POS_Order> list) {
        super(context, 0, list);
        this.list       = list;
        this.context    = context;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the row positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View singleItem = convertView;
        ViewHolder holder;

        String currency = SharedData.getCurrency(context);
        String currencyPOS = SharedData.getCurrencyPOS(context);

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            singleItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.orderlist_row_item, parent, false);

            holder.tvOrderRef    = singleItem.findViewById(R.id.tvOrderRef);
            holder.tvStatus      = singleItem.findViewById(R.id.tvStatus);
            holder.tvOrderTotal  = singleItem.findViewById(R.id.tvOrderTotal);
            holder.tvOrderDate   = singleItem.findViewById(R.id.tvOrderDate);
            holder.tvCustomer    = singleItem.findViewById(R.id.tvCustomer);

            singleItem.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Db_POS_Order order = list.get(position);

        holder.tvOrderRef.setText("Order : #" + order.getName());

        // Only draft, cancel, paid, done and invoiced change the status view; for any other state
        // the view keeps whatever text and colour it already had.
        switch (order.getState()) {
            case "draft":
                holder.tvStatus.setText(context.getString(R.string.New));
                holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                break;
            case "cancel":
                holder.tvStatus.setText(context.getString(R.string.Cancelled));
                holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                break;
            case "paid":
                holder.tvStatus.setText(context.getString(R.string.Paid));
                holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                break;
            case "done":
                holder.tvStatus.setText(context.getString(R.string.Posted));
                holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                break;
            case "invoiced":
                holder.tvStatus.setText(context.getString(R.string.Invoiced));
                holder.tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                break;
        }

        // An order whose partner name is null or empty shows a dash.
        if(order.getPartner_name() != null && !order.getPartner_name().isEmpty()){
            holder.tvCustomer.setText(order.getPartner_name());
        }else{
            holder.tvCustomer.setText("-");
        }

        holder.tvOrderDate.setText(order.getDate_order());
        // Any setting other than before puts the symbol after the amount. With currency $ and
        // total 12.5 the text is "$ 12.50" or "12.50 $". %.2f follows the default locale, so the
        // decimal separator can be a comma.
        if(currencyPOS.equals("before")){
            holder.tvOrderTotal.setText(currency + " " + String.format("%.2f", order.getAmount_total()));
        } else {
            holder.tvOrderTotal.setText(String.format("%.2f", order.getAmount_total()) + " " + currency);
        }

        return singleItem;
    }

    private class ViewHolder{
        private TextView tvOrderRef,tvStatus,tvOrderTotal,tvOrderDate,tvCustomer;
    }
}
