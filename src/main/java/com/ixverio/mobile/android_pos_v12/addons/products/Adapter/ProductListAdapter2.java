/*
 * Shows an order's products read-only: name, quantity, sale price, discount, the names of the
 * taxes that apply and a line total. Each bind works the total out the same way as the editable
 * list: sale price less discount, then the rates of the item's tax IDs, looked up in the local tax
 * table, added up and applied to that discounted price. The result is written back into the item's
 * tempPrice, so binding changes the shared OProductItem objects, but no tax amount is stored and
 * nothing is reported to other objects.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;
import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.data.OProductItem;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter2 extends RecyclerView.Adapter<ProductListAdapter2.MyViewHolder> {
    private Context mContext;
    private List<OProductItem> list;
    /**
     * Running sum of tax rates, in percent, for the row being bound; one field serves every row
     * and is reset at the start of each bind.
     */
    private BigDecimal taxAmount;

    public ProductListAdapter2(Context mContext, List<OProductItem> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Quantity and discount are plain TextViews here, so the row takes no input.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_product_name, tv_product_sale_price, tv_product_total_price;
        TextView ed_product_qty;
        TextView ed_productDiscount;
        LinearLayout tvTaxLayout;
        TextView lblQty, lblDiscount, lblSalePrice, lblTotalPrice, lblTax;

        MyViewHolder(View view) {
            super(view);
            tv_product_name = (TextView) view.findViewById(R.id.product_name);
            tv_product_sale_price = (TextView) view.findViewById(R.id.product_sale_price);
            tv_product_total_price = (TextView) view.findViewById(R.id.total_price);
            ed_product_qty = (TextView) view.findViewById(R.id.lbl_product_qty);
            ed_productDiscount = (TextView) view.findViewById(R.id.tv_productDiscount);
            tvTaxLayout = (LinearLayout) view.findViewById(R.id.tvTaxLayout);
            lblQty = (TextView) view.findViewById(R.id.lblQty);
            lblDiscount = (TextView) view.findViewById(R.id.lblDiscount);
            lblSalePrice = (TextView) view.findViewById(R.id.lblSalePrice);
            lblTotalPrice = (TextView) view.findViewById(R.id.lblTotalPrice);
            lblTax = (TextView) view.findViewById(R.id.lblTax);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.productlist_adapter2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final OProductItem data = list.get(position);
        // Kept out of the recycling pool, as each bind appends tax labels to tvTaxLayout.
        holder.setIsRecyclable(false);
        holder.tv_product_name.setText(data.name);
        // Quantity uses default-locale formatting; a whole quantity prints as plain digits, which
        // BigDecimal reads back below.
        holder.ed_product_qty.setText(new DecimalFormat("##.##").format(data.quantity));
        // The sale price and discount are read back below, so they are written with a point
        // whatever the device's locale.
        holder.tv_product_sale_price.setText(String.valueOf(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(data.sale_price)));
        holder.ed_productDiscount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(data.discount));

        // The DbHelper is looked up on every bind under the database name with the stored ID
        // appended.
        String db = SharedData.getDatabaseName(mContext).concat(SharedData.getID(mContext));
        DbHelper dbHelper = DbHelper.getInstance(mContext, db);
        taxAmount = new BigDecimal("0");
        // Both values are parsed from the text just written, so they count with at most two
        // decimals: a discount of 12.347 is used as 12.35. A price of 80 with 10 off gives 72.
        data.setTempPrice(calculateDiscount(new BigDecimal(holder.ed_productDiscount.getText().toString()), new BigDecimal(holder.tv_product_sale_price.getText().toString())));
        // Each tax is taken on this untaxed price, not on the price with the taxes before it.
        BigDecimal untaxed = data.tempPrice;

        BigDecimal price = new BigDecimal("0");
        List taxIds = data.tax_id;
        // With no tax IDs, the total is quantity × the discounted price.
        if (taxIds.isEmpty()) {
            TextView textView = new TextView(mContext);
            textView.setText(mContext.getString(R.string.NoTaxAvailable));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tvTaxLayout.addView(textView);

            BigDecimal qty = new BigDecimal(holder.ed_product_qty.getText().toString());
            price = qty.multiply(data.tempPrice);
            holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));
        } else {
            // Every local tax is compared with every item tax ID as strings; a group tax adds its
            // children's rates, any other matched tax adds its own.
            List<AccountTaxItems> accountTaxItems = dbHelper.getTaxes();
            for (int i = 0; i < accountTaxItems.size(); i++) {
                for (int j = 0; j < taxIds.size(); j++) {
                    if (taxIds.get(j).toString().equals(String.valueOf(accountTaxItems.get(i).tax_id))) {
                        List childTaxIds = accountTaxItems.get(i).child_tax_ids;
                        if (childTaxIds.size() > 0) {
                            for (int m = 0; m < childTaxIds.size(); m++) {
                                for (int n = 0; n < accountTaxItems.size(); n++) {
                                    if (childTaxIds.get(m).toString().equals(String.valueOf(accountTaxItems.get(n).tax_id))) {
                                        BigDecimal amt = new BigDecimal(accountTaxItems.get(n).amount.doubleValue());
                                        // The rate builds up and is applied to the untaxed price:
                                        // 90 at 10% gives 99, and then another 5% (15% in total)
                                        // gives 103.5.
                                        taxAmount = taxAmount.add(amt);
                                        BigDecimal multi = taxAmount.multiply(untaxed);
                                        // Dividing by 100 always terminates, so no scale is
                                        // needed.
                                        BigDecimal taxValue = multi.divide(new BigDecimal("100"));
                                        // Each match overwrites tempPrice, so the last one leaves
                                        // the price with the full summed rate.
                                        data.setTempPrice(taxValue.add(untaxed));
                                        BigDecimal qty = new BigDecimal(holder.ed_product_qty.getText().toString());
                                        price = qty.multiply(data.tempPrice);
                                        holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));
                                        TextView textView = new TextView(mContext);
                                        textView.setText(accountTaxItems.get(n).tax_name);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        holder.tvTaxLayout.addView(textView);
                                    }
                                }
                            }
                        } else {
                            if (taxIds.get(j).toString().equals(String.valueOf(accountTaxItems.get(i).tax_id))) {
                                BigDecimal amt = new BigDecimal(accountTaxItems.get(i).amount.doubleValue());
                                taxAmount = taxAmount.add(amt);
                                BigDecimal multi = taxAmount.multiply(untaxed);
                                BigDecimal taxValue = multi.divide(new BigDecimal("100"));
                                // A tax included in the price leaves the price as it is.
                                BigDecimal taxedPrice = accountTaxItems.get(i).include_price == 1 ? data.tempPrice : taxValue.add(untaxed);
                                // With 72 and an excluded 10% tax the price becomes 79.2, and a
                                // quantity of 3 totals 237.6.
                                data.setTempPrice(taxedPrice);
                                BigDecimal qty = new BigDecimal(holder.ed_product_qty.getText().toString());
                                price = qty.multiply(data.tempPrice);
                                holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));
                                TextView textView = new TextView(mContext);
                                textView.setText(accountTaxItems.get(i).tax_name);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                holder.tvTaxLayout.addView(textView);
                            } else {
                                TextView textView = new TextView(mContext);
                                textView.setText(mContext.getString(R.string.NoTaxAvailable));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                holder.tvTaxLayout.addView(textView);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Same rule as the editable list: amount less percentage % of it, so 80 at 10 gives 72 and 100
     * gives 0.
     */
    private BigDecimal calculateDiscount(BigDecimal percentage, BigDecimal amount) {
        BigDecimal disAmount = amount.multiply(percentage).divide(new BigDecimal("100"));
        return amount.subtract(disAmount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
