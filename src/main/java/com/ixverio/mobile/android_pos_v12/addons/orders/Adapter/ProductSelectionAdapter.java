/*
 * Lists products for order entry, with plus and minus controls that change each product's selected
 * quantity, and provides a name filter. Rows are drawn from filteredList, which starts as the same
 * object as list; the Filter from getFilteredList replaces it with a matching subset or with the
 * full list. Each quantity change is written to the ProductListItems object itself, reported to
 * OnQuantityUpdate and followed by a full rebind. During that rebind, the row whose quantity last
 * changed (tracked in recentPos) plays the bounce animation.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.interfaces.OnQuantityUpdate;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductListItems;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectionAdapter extends RecyclerView.Adapter<ProductSelectionAdapter.ViewHolder> {
    private List<ProductListItems> list, filteredList;
    private Context context;
    private OnQuantityUpdate onQuantityUpdate;
    /**
     * One animation instance, loaded once and shared by whichever row sits at recentPos.
     */
    Animation startAnimation;
    /**
     * Position of the row whose quantity last changed. It is -1 until the first tap, so no row
     * bounces at first.
     */
    int recentPos = -1;

    public ProductSelectionAdapter(Context context, List<ProductListItems> list, OnQuantityUpdate onQuantityUpdate) {
        this.list                 = list;
        // Both fields start as the same list object, so before any filtering each position maps
        // straight into list.
        this.filteredList   = list;
        this.context              = context;
        this.onQuantityUpdate     = onQuantityUpdate;
        this.startAnimation       = AnimationUtils.loadAnimation(context, R.anim.bounce);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_selection_list_items, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each call builds a new Filter. Running it with filter(text) replaces filteredList only when
     * publishResults runs.
     */
    public Filter getFilteredList() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs off the UI thread, so it fills a list of its own; the field that rows
                // and the count read changes only in publishResults.
                List<ProductListItems> filteredList;
                String charString = constraint.toString();
                // An empty query restores the full list. Otherwise a product is kept when its
                // lowercased name contains the query exactly as passed: query ap matches Apple and
                // Grape, while query Ap matches neither.
                if (charString.isEmpty()) {
                    filteredList = list;
                } else {
                    List<ProductListItems> matches = new ArrayList<>();
                    for (ProductListItems data : list) {
                        if (data.getName().toLowerCase().contains(charString)) {
                            matches.add(data);
                        }
                    }
                    filteredList = matches;
                }
                FilterResults filteredResult = new FilterResults();
                filteredResult.values = filteredList;
                return filteredResult;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replacing filteredList changes what each position refers to, so every bound row
                // is refreshed.
                filteredList = (List<ProductListItems>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final String currency = SharedData.getCurrency(context);
        final String currencyPOS = SharedData.getCurrencyPOS(context);
        // Positions index filteredList, not list, so rows follow the current filter.
        final ProductListItems item = filteredList.get(position);
        holder.edtProductQty.setText(String.valueOf(item.getSelectedQty()));
        holder.edtName.setText(item.getName());
        if(currencyPOS.equals("before")){
            // The price is stored as text and parsed with Double.valueOf, so a non-numeric price
            // throws here. Price "3.5" with currency € and setting before shows "€ 3.50".
            holder.tvProductPrice.setText(currency + " " + String.format("%.2f", Double.valueOf(item.getPrice())));
        }else {
            holder.tvProductPrice.setText(String.format("%.2f", Double.valueOf(item.getPrice())) + " " + currency);
        }
        UtilityImage.setImageToView(context,item.getImage(),holder.image);

        // Only the row at recentPos bounces; other rows clear any animation left on the recycled
        // view from an earlier bind.
        if (position == recentPos) {
            holder.edtProductQty.startAnimation(startAnimation);
        } else {
            holder.edtProductQty.clearAnimation();
        }
        // At quantity zero the quantity and minus button are hidden, leaving only the plus button.
        if (item.getSelectedQty() > 0) {
            holder.edtProductQty.setVisibility(View.VISIBLE);
            holder.llMinus.setVisibility(View.VISIBLE);
        } else {
            holder.edtProductQty.setVisibility(View.GONE);
            holder.llMinus.setVisibility(View.GONE);
        }
        // The listeners capture this bind's item and position. Each change calls
        // notifyDataSetChanged, so rows are rebound and receive fresh listeners.
        holder.llPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentPos = position;
                int selectedQty = item.getSelectedQty();
                item.setSelectedQty(selectedQty + 1);
                holder.edtProductQty.setText(""+item.getSelectedQty());
                // The listener receives false and the product's new total quantity, not the size
                // of the change.
                onQuantityUpdate.updateQty(false, item.getSelectedQty());
                notifyDataSetChanged();
            }
        });
        holder.llMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the quantity from going below zero. A tap at zero changes
                // nothing but still refreshes the list.
                if(item.getSelectedQty() > 0) {
                    recentPos = position;
                    int selectedQty = item.getSelectedQty();
                    item.setSelectedQty(selectedQty - 1);
                    holder.edtProductQty.setText("" + item.getSelectedQty());
                    onQuantityUpdate.updateQty(false, item.getSelectedQty());
                    notifyDataSetChanged();
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered rows, so it stays in step with the list onBindViewHolder reads from.
        return filteredList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView edtProductQty,edtName,tvProductPrice;
        private ImageView image;
        private LinearLayout llMinus, llPlus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            edtProductQty   = itemView.findViewById(R.id.edtProductQty);
            edtName         = itemView.findViewById(R.id.edtName);
            llPlus          = itemView.findViewById(R.id.llPlus);
            llMinus         = itemView.findViewById(R.id.llMinus);
            tvProductPrice  = itemView.findViewById(R.id.tvProductPrice);
            image           = itemView.findViewById(R.id.image);
        }
    }
}
