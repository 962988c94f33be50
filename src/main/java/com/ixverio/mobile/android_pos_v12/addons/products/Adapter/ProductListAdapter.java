/*
 * Lists the products of an order with editable quantity and discount, and keeps each
 * OProductItem's unit price, per-unit tax and totals in step with what is typed. Binding a row
 * starts from the sale price less the discount. It looks the item's tax IDs up in the local tax
 * table from DbHelper, adds up the matching rates, and from them sets the item's tempPrice (unit
 * price with tax) and taxAmount (tax per unit). The discount watcher, the quantity watcher and the
 * plus and minus buttons then recompute from those stored values and report through
 * DetectChangeInterface; the buttons, and the discount watcher when the item has taxes, also push
 * quantity × tax per product ID to TaxValueInterface. Deleting a row removes it from the shared
 * list and, for a line with an order line ID, asks the server to delete that pos.order.line, the
 * reply being matched by request ID in updateListener.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.Items.AccountTaxItems;
import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.data.OProductItem;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.DetectChangeInterface;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooconstant.TaxValueInterface;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MyViewHolder> {
    private Context mContext;
    private List<OProductItem> list;
    private DetectChangeInterface detectChangeInterface;
    /**
     * Request ID returned by the last delete call; updateListener only reacts to a reply carrying
     * this ID, so a reply to an earlier delete shows no toast once another delete has been sent.
     */
    private long deletePosOrderLine_ID;
    private TaxValueInterface taxValueInterface;
    private DbHelper dbHelper;
    /**
     * One field serves every row and is reset at the start of each bind, which is why the watchers
     * work from their own final copy rather than from this field.
     */
    private BigDecimal taxAmount;
    // What the quantity and discount fields hold once they can be parsed; the order line's
    // fields are read by the same decimal rule.
    private static final String INTEGER = "-?\\d+";
    /**
     * Used with matches(), so the whole text must fit: "12", "12.", ".5" and "-3.25" pass, while
     * "", "." and "-" do not.
     */
    public static final String DECIMAL = "-?(\\d+\\.?\\d*|\\.\\d+)";

    /**
     * The list is kept, not copied, so removals here change the caller's list as well.
     */
    public ProductListAdapter(Context mContext, List<OProductItem> list, DetectChangeInterface detectChangeInterface, TaxValueInterface taxValueInterface) {
        this.mContext = mContext;
        this.list = list;
        this.detectChangeInterface = detectChangeInterface;
        this.taxValueInterface = taxValueInterface;
        // The DbHelper is opened under the database name with the stored ID appended, the same ID
        // that deleteOrderItem sends as the user name.
        dbHelper = DbHelper.getInstance(mContext, SharedData.getDatabaseName(mContext).concat(SharedData.getID(mContext)));
    }

    /**
     * Looks the row's views up once per holder so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_product_name, tv_product_sale_price, tv_product_total_price;
        private TextView btn_add_product_quantity, btn_remove_product_quantity, btn_delete_product;
        private EditText ed_pro_qty, ed_productDiscount;
        private LinearLayout tvTaxLayout;

        MyViewHolder(View view) {
            super(view);
            tv_product_name = (TextView) view.findViewById(R.id.product_name);
            tv_product_sale_price = (TextView) view.findViewById(R.id.product_sale_price);
            tv_product_total_price = (TextView) view.findViewById(R.id.total_price);
            ed_pro_qty = (EditText) view.findViewById(R.id.ed_pro_qty);
            btn_add_product_quantity = (TextView) view.findViewById(R.id.btn_add_product_quantity);
            btn_remove_product_quantity = (TextView) view.findViewById(R.id.btn_remove_product_quantity);
            btn_delete_product = (TextView) view.findViewById(R.id.btn_delete_product);
            ed_productDiscount = (EditText) view.findViewById(R.id.ed_productDiscount);
            tvTaxLayout = (LinearLayout) view.findViewById(R.id.tvTaxLayout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, as RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.productlist_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final OProductItem data = list.get(position);
        // Keeps this holder out of the recycling pool. Each bind appends tax labels to tvTaxLayout
        // and adds two more text watchers, so a holder bound again for another item would keep the
        // old labels and the old watchers.
        holder.setIsRecyclable(false);
        holder.tv_product_name.setText(data.name);
        holder.ed_pro_qty.setText(new DecimalFormat("##.##").format(data.quantity));
        // Puts the cursor after the last digit so typing appends.
        holder.ed_pro_qty.setSelection(holder.ed_pro_qty.getText().toString().length());
        // The sale price and discount are read back as numbers, so they are written with a point
        // whatever the device's locale.
        holder.tv_product_sale_price.setText(String.valueOf(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(data.sale_price)));
        holder.ed_productDiscount.setText(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(data.discount));
        holder.ed_productDiscount.setSelection(holder.ed_productDiscount.getText().toString().length());

        // Sum of the matched tax percentages for this row.
        taxAmount = new BigDecimal("0");
        int priceInclude = 0;

        // tempPrice starts as the sale price less the discount percentage: 200 with a discount of
        // 10 gives 200 − 20 = 180. The discount is parsed from the text just written, so a stored
        // 12.347 is used as 12.35.
        data.setTempPrice(calculateDiscount(new BigDecimal(holder.ed_productDiscount.getText().toString()), new BigDecimal(data.getSale_price())));
        // Each tax is taken on this untaxed price, not on the price with the taxes before it.
        BigDecimal untaxed = data.getTempPrice();
        BigDecimal price = new BigDecimal("0");
        List taxIds = data.tax_id;
        // With no tax IDs the row shows one no-tax label, its total is quantity × discounted
        // price, its per-unit tax is zero and nothing is sent to TaxValueInterface.
        if (taxIds.isEmpty()) {
            TextView textView = new TextView(mContext);
            textView.setText(mContext.getString(R.string.NoTaxAvailable));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.tvTaxLayout.addView(textView);

            BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
            BigDecimal tempPrice = new BigDecimal(String.valueOf(data.getTempPrice()));
            price = qty.multiply(tempPrice);
            holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));
            data.setTaxAmount(new BigDecimal(0));
        } else {
            // Every tax in the local table is compared with every tax ID on the item, as strings
            // because the item's list is untyped. A matched tax with child taxes is a group whose
            // children's rates are looked up in the same table; otherwise the tax's own rate is
            // used.
            List<AccountTaxItems> accountTaxItems = dbHelper.getTaxes();
            for (int i = 0; i < accountTaxItems.size(); i++) {
                for (int j = 0; j < taxIds.size(); j++) {
                    if (taxIds.get(j).toString().equals(String.valueOf(accountTaxItems.get(i).tax_id))) {
                        List childTaxIds = accountTaxItems.get(i).child_tax_ids;
                        if (childTaxIds.size() > 0) {
                            for (int m = 0; m < childTaxIds.size(); m++) {
                                for (int n = 0; n < accountTaxItems.size(); n++) {
                                    if (childTaxIds.get(m).toString().equals(String.valueOf(accountTaxItems.get(n).tax_id))) {
                                        BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                                        // new BigDecimal(double) keeps the double's exact binary
                                        // value, so a rate of 10 stays 10 while a fractional rate
                                        // such as 0.1 brings its long binary expansion into the
                                        // sums.
                                        BigDecimal amt = new BigDecimal(accountTaxItems.get(n).amount.doubleValue());
                                        taxAmount = taxAmount.add(amt);

                                        // The running rate is applied to the untaxed price, so the
                                        // tax is the line's whole tax so far. With 100, 10% then
                                        // 5%: 10 → 110, then 15% of 100 = 15 → 115.
                                        BigDecimal multi = taxAmount.multiply(untaxed);
                                        // Dividing by 100 always terminates, so divide without a
                                        // scale cannot throw here.
                                        BigDecimal taxValue = multi.divide(new BigDecimal("100"));
                                        // Per-unit tax and taxed price are overwritten on every
                                        // match, so after the loops they hold the values for the
                                        // full summed rate.
                                        data.setTaxAmount(taxValue);
                                        data.setTempPrice(taxValue.add(untaxed));
                                        BigDecimal orderAmount = new BigDecimal(String.valueOf(data.getTempPrice()));
                                        price = qty.multiply(orderAmount);
                                        // A new one-entry map is sent on every match, keyed by
                                        // product ID with quantity × per-unit tax, so the last
                                        // call for a row carries its whole tax.
                                        HashMap<Integer, BigDecimal> txValue = new HashMap<>();
                                        txValue.put(data.getId(), taxValue.multiply(qty));
                                        taxValueInterface.setTaxes(txValue);
                                        holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));

                                        // One label per matched child tax, added under the row.
                                        TextView textView = new TextView(mContext);
                                        textView.setText(accountTaxItems.get(n).tax_name);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        holder.tvTaxLayout.addView(textView);
                                    }
                                }
                            }
                        } else {
                            if (taxIds.get(j).toString().equals(String.valueOf(accountTaxItems.get(i).tax_id))) {
                                BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                                BigDecimal amt = new BigDecimal(accountTaxItems.get(i).amount.doubleValue());
                                taxAmount = taxAmount.add(amt);
                                BigDecimal multi = taxAmount.multiply(untaxed);
                                // A tax included in the price is the part above the untaxed base
                                // (121 at 21% holds 21) and leaves the price as it is.
                                priceInclude = accountTaxItems.get(i).include_price;
                                // The included case divides by rate + 100, which need not
                                // terminate (15 × 100 / 115), so it is rounded half-up to 10
                                // places; the plain case divides by 100 exactly.
                                BigDecimal taxValue = priceInclude == 1 ? multi.divide(taxAmount.add(new BigDecimal("100")), 10, BigDecimal.ROUND_HALF_UP) : multi.divide(new BigDecimal("100"));
                                data.setTaxAmount(taxValue);
                                // For an included tax tempPrice keeps the discounted price, so the
                                // total does not grow; an excluded tax sets it to untaxed price +
                                // tax.
                                BigDecimal taxedPrice = priceInclude == 1 ? data.tempPrice : taxValue.add(untaxed);
                                data.setTempPrice(taxedPrice);
                                BigDecimal orderAmount = new BigDecimal(String.valueOf(data.getTempPrice()));
                                price = qty.multiply(orderAmount);
                                holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(price));
                                TextView textView = new TextView(mContext);
                                textView.setText(accountTaxItems.get(i).tax_name);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                holder.tvTaxLayout.addView(textView);
                                HashMap<Integer, BigDecimal> txValue = new HashMap<>();
                                txValue.put(data.getId(), taxValue.multiply(qty));
                                taxValueInterface.setTaxes(txValue);
                            } else {
                                TextView textView = new TextView(mContext);
                                textView.setText(mContext.getString(R.string.NoTaxAvailable));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                holder.tvTaxLayout.addView(textView);
                                data.setTaxAmount(new BigDecimal(0));
                                break;
                            }
                        }
                    }
                }
            }
        }


        // Watchers are attached only after the initial setText calls, so binding itself never
        // fires a recalculation or isChanged. The discount watcher keeps this row's own rate, as
        // the field is reset by the next row's bind.
        final BigDecimal rowTaxAmount = taxAmount;
        final int rowPriceInclude = priceInclude;
        // Recomputes the row when the discount is edited, from the quantity typed and the sale
        // price shown, then stores the new discount, tempPrice and, when the item has taxes, its
        // tax fields.
        holder.ed_productDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing is worked out while the quantity cannot be read, as its own watcher does.
                if (!holder.ed_pro_qty.getText().toString().matches(INTEGER)) {
                    return;
                }
                // An empty field, or a lone point or minus sign, cannot be parsed as a BigDecimal.
                // It only shows a toast and leaves the previous total in place.
                if (s.toString().matches(DECIMAL)) {
                    BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                    BigDecimal discount = new BigDecimal(holder.ed_productDiscount.getText().toString());
                    // The sale price comes from its label, already rounded to two places, so 9.999
                    // is taken as 10.
                    BigDecimal salePrice = new BigDecimal(holder.tv_product_sale_price.getText().toString());
                    BigDecimal calcValue = calculateDiscount(discount, salePrice);
                    BigDecimal total = qty.multiply(calcValue);
                    holder.tv_product_total_price.setText(String.valueOf(total));
                    data.setDiscount(new BigDecimal(holder.ed_productDiscount.getText().toString()).doubleValue());
                    data.setTempPrice(calcValue);

                    if (!taxIds.isEmpty()) {
                        // Uses the rate sum captured at bind: a rate of 15 on 90 gives a per-unit
                        // tax of 13.5 and a price of 103.5; if included, 15 × 90 / 115 ≈ 11.74 and
                        // the price stays 90.
                        BigDecimal multi = rowTaxAmount.multiply(calcValue);
                        BigDecimal taxValue = rowPriceInclude == 1 ? multi.divide(rowTaxAmount.add(new BigDecimal("100")), 10, BigDecimal.ROUND_HALF_UP) : multi.divide(new BigDecimal("100"));
                        BigDecimal taxedPrice = rowPriceInclude == 1 ? calcValue : taxValue.add(calcValue);
                        data.setTempPrice(taxedPrice);
                        BigDecimal orderAmount = new BigDecimal(String.valueOf(data.getTempPrice()));
                        BigDecimal tempPrice = qty.multiply(orderAmount);
                        holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(tempPrice));
                        data.setTaxAmount(taxValue);
                        // totalTaxAmount is the line's whole tax, per-unit tax × quantity.
                        data.setTotalTaxAmount(taxValue.multiply(qty));
                        HashMap<Integer, BigDecimal> txValue = new HashMap<>();
                        txValue.put(data.getId(), taxValue.multiply(qty));
                        taxValueInterface.setTaxes(txValue);
                    } else {
                        holder.tv_product_total_price.setText(String.valueOf(total));
                    }
                    // Marks the order as changed only after a discount that parsed.
                    detectChangeInterface.isChanged(true);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.not_valid_disc), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Writing the quantity text here already runs the quantity watcher below; this handler
        // then repeats the total and quantity update and, unlike the watcher, reports the line tax
        // to TaxValueInterface.
        holder.btn_add_product_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field, or a lone minus sign, counts as quantity 1.
                if (!holder.ed_pro_qty.getText().toString().matches(INTEGER)) {
                    holder.ed_pro_qty.setText("1");
                } else {
                    int qty = Integer.parseInt(holder.ed_pro_qty.getText().toString()) + 1;
                    holder.ed_pro_qty.setText(String.valueOf(qty));
                }
                BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                // tempPrice is the taxed unit price from the bind or the last discount edit, so 3
                // × 103.5 shows 310.5.
                BigDecimal orderAmount = new BigDecimal(String.valueOf(data.tempPrice));
                BigDecimal total = orderAmount.multiply(qty);
                holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(total));
                data.setQuantity(Integer.parseInt(holder.ed_pro_qty.getText().toString()));

                // getTaxAmount is per unit, so the line tax follows the quantity: 3 × 13.5 = 40.5.
                BigDecimal multi = data.getTaxAmount().multiply(qty);
                data.setTotalTaxAmount(multi);
                HashMap<Integer, BigDecimal> txValue = new HashMap<>();
                txValue.put(data.getId(), multi);
                taxValueInterface.setTaxes(txValue);
                detectChangeInterface.isChanged(true);
            }
        });

        holder.btn_remove_product_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field that cannot be read is reset to 1 before the total is worked out, as for
                // plus.
                if (!holder.ed_pro_qty.getText().toString().matches(INTEGER)) {
                    holder.ed_pro_qty.setText("1");
                } else {
                    // Going down from 1 would store 0, which the quantity watcher refuses, and from a
                    // refused "0" a return of one, so minus stops there. A return line goes further.
                    int qty = Integer.parseInt(holder.ed_pro_qty.getText().toString()) - 1;
                    if (qty == 0 || qty == -1) {
                        return;
                    }
                    holder.ed_pro_qty.setText(String.valueOf(qty));
                }
                BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                BigDecimal orderAmount = new BigDecimal(String.valueOf(data.tempPrice));
                BigDecimal total = orderAmount.multiply(qty);
                holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(total));
                data.setQuantity(Integer.parseInt(holder.ed_pro_qty.getText().toString()));

                BigDecimal multi = data.getTaxAmount().multiply(qty);
                data.setTotalTaxAmount(multi);
                HashMap<Integer, BigDecimal> txValue = new HashMap<>();
                txValue.put(data.getId(), multi);
                taxValueInterface.setTaxes(txValue);
                detectChangeInterface.isChanged(true);
            }
        });
        holder.btn_delete_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap before the list is laid out again finds the row already removed.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // A line with an order line ID also exists on the server and is deleted there, its
                // toast coming later from updateListener; a line without one is only removed here
                // and shows the toast at once.
                if (data.getOrder_line_ID() != 0 && !data.getOrder_line_ID().equals(null)) {
                    deleteOrderItem(data.getOrder_line_ID());
                    // notifyDataSetChanged then binds every row again, since the positions after
                    // this one shift.
                    list.remove(holder.getAdapterPosition());
                    holder.tvTaxLayout.removeAllViews();
                    notifyDataSetChanged();
                } else {
                    list.remove(holder.getAdapterPosition());
                    holder.tvTaxLayout.removeAllViews();
                    Toast.makeText(mContext, mContext.getString(R.string.SuccessfullyDeleted), Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }

                // Marks the order as changed whichever branch ran.
                detectChangeInterface.isChanged(true);
            }
        });

        // Also runs when the plus and minus buttons write the quantity. It updates quantity, total
        // and totalTaxAmount but sends nothing to TaxValueInterface.
        holder.ed_pro_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text or a lone minus sign is ignored and "0" only raises a toast. In each
                // case the stored quantity and total stay as they were.
                if (s.toString().matches(INTEGER)) {
                    if (s.toString().equals("0")) {
                        Toast.makeText(mContext, mContext.getString(R.string.NotValidQuantity), Toast.LENGTH_SHORT).show();
                    } else {
                        BigDecimal qty = new BigDecimal(holder.ed_pro_qty.getText().toString());
                        // Multiplies by the stored taxed unit price, so a typed 4 with 103.5 shows
                        // 414.
                        BigDecimal orderAmount = new BigDecimal(String.valueOf(data.tempPrice));
                        BigDecimal total = qty.multiply(orderAmount);
                        holder.tv_product_total_price.setText(new DecimalFormat("##.##").format(total));
                        data.setQuantity(Integer.parseInt(holder.ed_pro_qty.getText().toString()));

                        BigDecimal multi = data.getTaxAmount().multiply(qty);
                        data.setTotalTaxAmount(multi);
                        detectChangeInterface.isChanged(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns amount less percentage % of it; dividing by 100 always terminates. 50 at 12.5 gives
     * 50 − 6.25 = 43.75, a percentage of 100 gives 0 and a negative one raises the price.
     */
    private BigDecimal calculateDiscount(BigDecimal percentage, BigDecimal amount) {
        BigDecimal disAmount = amount.multiply(percentage).divide(new BigDecimal("100"));
        return amount.subtract(disAmount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * One callback serves every delete. The toast is posted with runOnUiThread, which needs
     * mContext to be an Activity.
     */
    private XMLRPCCallback updateListener = new XMLRPCCallback() {
        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            if (id == deletePosOrderLine_ID) {
                // Any result that is not a Boolean, or a Boolean true, counts as deleted; false
                // shows nothing.
                if (!(result instanceof Boolean) || (Boolean) result) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.SuccessfullyDeleted), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        // Failures are only printed; the row stays removed from the list.
        @Override
        public void onError(long id, XMLRPCException error) {
            error.printStackTrace();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            error.printStackTrace();
        }
    };

    /**
     * Sends a delete of one pos.order.line: the argument list holds one list with the single ID.
     * Credentials come from SharedData, with the stored ID as the user name, and the returned
     * request ID is kept so updateListener can match the reply.
     */
    private void deleteOrderItem(Integer order_ID) {
        List listVal = Arrays.asList(new List[]{
                Arrays.asList(new Integer[]{
                        order_ID
                })

        });

        String db = SharedData.getDatabaseName(mContext);
        String username = SharedData.getID(mContext);
        String password = SharedData.getPassword(mContext);

        OdooUtility updateObj = new OdooUtility(SharedData.getURL(mContext), "object");
        deletePosOrderLine_ID = updateObj.delete(updateListener, db, username, password, "pos.order.line", listVal);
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
