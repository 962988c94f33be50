/*
 * Lists customers by name and image and narrows them with a case-insensitive name search. It keeps
 * two lists: the full list from the constructor and the filtered list that the RecyclerView is
 * bound to. The filtered list starts out as the same object as the full list. The Filter from
 * getFilteredList builds the matches from the full list on a worker thread, then swaps them into
 * filteredList and refreshes the rows on the main thread. getItemCount, onBindViewHolder and
 * getItem all read filteredList, so positions always refer to the current search result and not to
 * the full list.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerListItems;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooutility.UtilityImage;

import java.util.ArrayList;
import java.util.List;

public class CustomerSearchAdapter extends RecyclerView.Adapter<CustomerSearchAdapter.ViewHolder> {

    private Context context;
    private List<CustomerListItems> list;
    private List<CustomerListItems> filteredList;
    private RecyclerViewClickListener mListener;
    private String view;

    public CustomerSearchAdapter(Context context, List<CustomerListItems> list, RecyclerViewClickListener mListener, String view) {
        this.list = list;
        this.mListener = mListener;
        // Before any filtering both fields point to one list, so every customer is shown at first.
        this.filteredList = list;
        this.view = view;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_list_row_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Each call returns a new Filter that reads the full list and writes filteredList; callers
     * normally keep one instance and call filter(query) on it.
     */
    public Filter getFilteredList() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query gives the full list object again. filteredList itself changes only
                // in publishResults, on the main thread.
                List<CustomerListItems> filtered;
                if (charString.isEmpty()) {
                    filtered = list;
                } else {
                    ArrayList<CustomerListItems> matches = new ArrayList<>();
                    for (CustomerListItems item : list) {
                        // Both sides are lowercased, so the query "JO" matches "john" and
                        // "marjorie" but not "joan"'s neighbour "Ana". An item whose name is null
                        // would stop the loop here.
                        if (item.getName().toLowerCase().contains(charString.toLowerCase()))
                            matches.add(item);
                    }
                    filtered = matches;
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast assumes performFiltering always puts a List of CustomerListItems in
                // results.values, which it does on both branches.
                filteredList = (List<CustomerListItems>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CustomerListItems item = filteredList.get(i);
        // A null name or the text "false" in any case leaves the name view's text unchanged for
        // this row.
        if (item.getName() != null && !item.getName().equalsIgnoreCase("false")) {
            viewHolder.textViewContactListName.setText(item.getName());
        }
        UtilityImage.setImageToView(context, item.getImage(), viewHolder.image_small);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Click handlers should use this instead of the full list: after a search, position 0 is the
     * first match, not the first customer.
     */
    public CustomerListItems getItem(int position) {
        return filteredList.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image_small;
        private TextView textViewContactListName;

        public ViewHolder(View itemView) {
            super(itemView);
            image_small = (ImageView) itemView.findViewById(R.id.imgContactListImage);
            textViewContactListName = (TextView) itemView.findViewById(R.id.textViewContactListName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The reported position indexes filteredList, so getItem(pos) gives the item that was
            // tapped.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
