/*
 * Shows customer rows in a RecyclerView, either as a list or a grid depending on the layout string
 * given to the constructor. The adapter reads the caller's list directly on every bind and count,
 * so when the caller changes that list and calls notifyDataSetChanged, the rows update without a
 * new adapter. A row click goes back out through the RecyclerViewClickListener with the row's
 * adapter position.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerListItems;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {

    private Context context;
    private List<CustomerListItems> list;
    private String layoutString;
    private RecyclerViewClickListener mListener;

    public CustomerAdapter(Context context, String layout, List<CustomerListItems> list, RecyclerViewClickListener mListener) {
        this.context = context;
        this.layoutString = layout;
        this.list = list;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView=null;
        // Only the exact string "List" picks the list row layout; any other value, including a
        // different case, inflates the grid row layout.
        if(layoutString.equals("List"))
        {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_list_item_layout, parent, false);
        } else {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_grid_row_item, parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CustomerListItems item = list.get(i);
        if (item.getName().isEmpty()) {
            viewHolder.textViewName.setVisibility(View.GONE);
        } else {
            // Visibility is set back here because a recycled holder may have had its name hidden
            // by an earlier item with an empty name.
            viewHolder.textViewName.setVisibility(View.VISIBLE);
            viewHolder.textViewName.setText(item.getName());
        }
        // A stored email of the literal text "false", in any case, shows as empty text; any other
        // value is shown as it is.
        if (item.getEmail().equalsIgnoreCase("false"))
            viewHolder.email.setText("");
        else
            viewHolder.email.setText(item.getEmail());
        // The website follows the same rule as the email: the text "false" in any case becomes an
        // empty string.
        viewHolder.textvieWeb.setText("false".equalsIgnoreCase(item.getWebsite()) ? "" : item.getWebsite());
        UtilityImage.setImageToView(context, item.getImage(), viewHolder.imageViewProfile);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Both row layouts must define all four view ids looked up here, because onBindViewHolder
     * writes to each of them without checking.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageViewProfile;
        private TextView textViewName,email,textvieWeb;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            imageViewProfile = (ImageView) itemView.findViewById(R.id.imgContactListImage);
            email = (TextView) itemView.findViewById(R.id.email);
            textvieWeb = (TextView) itemView.findViewById(R.id.textvieWeb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the position is passed on; the listener has to look the item up in the list
            // that this adapter is bound to.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
