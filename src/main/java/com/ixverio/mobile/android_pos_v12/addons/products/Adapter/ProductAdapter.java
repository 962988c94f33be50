/*
 * Binds product entries into RecyclerView rows that show name, internal reference, price with
 * currency, and image. Each adapter instance uses one row layout for all rows, a list row or a
 * grid row, depending on the layout string it is given. Every bind reads the currency symbol and
 * its position from SharedData. Taps pass the row position to the supplied listener.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductDetailsItems_New;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private List<ProductDetailsItems_New> list;
    /**
     * Compared with the localized List string resource. Any other value, including an empty one,
     * selects the grid layout.
     */
    private String layoutString;
    private  RecyclerViewClickListener mListener;
    private Context context;


    public ProductAdapter(Context context,  List<ProductDetailsItems_New> list, String layoutString, RecyclerViewClickListener listener) {
        this.list = list;
        this.layoutString = layoutString;
        this.mListener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored, so every row created by one adapter uses the same layout.
        if (layoutString.equals(context.getResources().getString(R.string.List))) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_items_new, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_items_new, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both values are read from SharedData on every bind, so a settings change shows up on
        // rows bound after the change.
        String currency = SharedData.getCurrency(context);
        String currencyPOS = SharedData.getCurrencyPOS(context);

        ProductDetailsItems_New product = list.get(position);

        holder.textViewName.setText(product.name);
        holder.tvReference.setText(product.internal_reference);

        // Only the exact value "before" puts the symbol first. For example, with currency "USD"
        // and a price that prints as 10.5, the text is "USD 10.5"; with any other setting it is
        // "10.5 USD".
        if (currencyPOS.equals("before")) {
            holder.textViewPrice.setText(currency + " " + product.getSale_price());
        } else {
            holder.textViewPrice.setText(product.getSale_price() + " " + currency);
        }
        UtilityImage.setImageToView(context, product.image, holder.imageViewProfile);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewName;
        private ImageView imageViewProfile;
        private TextView tvReference, textViewPrice;

        public ViewHolder(View view) {
            super(view);

            textViewName = view.findViewById(R.id.textViewContactListName);
            imageViewProfile = view.findViewById(R.id.imageViewProfile);
            tvReference = view.findViewById(R.id.tvReference);
            textViewPrice = view.findViewById(R.id.textViewPrice);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the view and its adapter position are passed on; the listener has to look up
            // the product in its own copy of the list.
            mListener.onClick(v, getAdapterPosition());
        }
    }

}
