/*
 * Shows one tappable card per sync title and, on a tap, starts the matching background sync when a
 * network is up. The host passes in the title list, a Context used for resources, services and
 * toasts, and an onOrderSync callback. Each click compares the card's title text with five
 * localized resource strings and with the fixed text "POS Orders". Each resource match starts a
 * service here, while the order case goes back to the host through the callback.
 */
package com.ixverio.mobile.android_pos_v12.addons.sync.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountTaxSyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.CustomerSyncIntentService;
import com.ixverio.mobile.android_pos_v12.addons.service.PosCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductSyncIntentService;

import java.util.List;

public class SyncAdapter extends RecyclerView.Adapter<SyncAdapter.ViewHolder> {
    private List<String> mItemList;
    private Context context;
    private onOrderSync onOrderSync;

    /**
     * This is the single hook for the "POS Orders" row, so the host, not this adapter, decides
     * what order sync starts.
     */
    public interface onOrderSync {
        void onClick();
    }

    public SyncAdapter(List<String> mItemList, Context context, onOrderSync onOrderSync) {
        this.mItemList = mItemList;
        this.context = context;
        this.onOrderSync = onOrderSync;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent because RecyclerView adds the row itself;
        // attaching here would give the row a parent too early and make RecyclerView throw when it
        // adds it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.sync_layout_items, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Row text comes straight from the list, so the list's order sets the card order.
        holder.tvTitle.setText(mItemList.get(position));
        // The listener reads holder.tvTitle at click time instead of capturing position, so a
        // recycled holder acts on whatever title it currently shows.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inNetwork()) {
                    // The titles are looked up on every click, so the comparison uses the same
                    // locale's strings the fragment put in the list. A title matching none of
                    // them, including a "POS Orders" text that no longer matches exactly, does
                    // nothing.
                    String product = context.getString(R.string.product);
                    String customer = context.getString(R.string.Customer);
                    String pos_category = context.getString(R.string.POSCategory);
                    String product_category = context.getString(R.string.ProductCategory);
                    String account_tax = context.getString(R.string.AccountTax);

                    if (holder.tvTitle.getText().toString().equals(product)) {
                        ProductSyncIntentService.startService(context);
                        Toast.makeText(context, "Product sync started.", Toast.LENGTH_SHORT).show();
                    } else if (holder.tvTitle.getText().toString().equals(customer)) {
                        Toast.makeText(context, "Customer sync started.", Toast.LENGTH_SHORT).show();
                        CustomerSyncIntentService.startService(context);
                    } else if (holder.tvTitle.getText().toString().equals(pos_category)) {
                        context.startService(new Intent(context, PosCategorySyncService.class));
                        Toast.makeText(context, "POS Category sync started.", Toast.LENGTH_SHORT).show();
                    } else if (holder.tvTitle.getText().toString().equals(product_category)) {
                        context.startService(new Intent(context, ProductCategorySyncService.class));
                        Toast.makeText(context, "Product Category sync started.", Toast.LENGTH_SHORT).show();
                    } else if (holder.tvTitle.getText().toString().equals(account_tax)) {
                        context.startService(new Intent(context, AccountTaxSyncService.class));
                        Toast.makeText(context, "Account Taxes sync started", Toast.LENGTH_SHORT).show();
                    } else if (holder.tvTitle.getText().toString().equals("POS Orders"))
                        onOrderSync.onClick();
                } else
                    Toast.makeText(context, context.getString(R.string.No_Internet_Connection), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Treats a network that is still connecting as available. Returns false when no
     * ConnectivityManager is obtained or no network is active, since either can be null.
     */
    private boolean inNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null)
            activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Caches the title and card views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CardView card_view;

        ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            card_view = (CardView) v.findViewById(R.id.card_view);
        }
    }
}
