/*
 * Shows the locally stored customers as a list or a grid, with search, pull-to-refresh and a
 * button that opens CustomerDetails for a new customer. GetCustomerAsync reads the rows from the
 * local database on a worker thread. On the main thread it copies them into mCustomerList and
 * calls init(filter), which rebuilds detailsItemsList in place. The CustomerAdapter holds that
 * same detailsItemsList object, so refilling it and calling notifyDataSetChanged updates the
 * screen, and changing the layout only means building a new adapter around the same list. Both the
 * in-page EditText and the toolbar SearchView save their text in mCurfilter. A finished load
 * reapplies that filter.
 */
package com.ixverio.mobile.android_pos_v12.addons.customer.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.customer.activity.CustomerDetails;
import com.ixverio.mobile.android_pos_v12.addons.customer.adapter.CustomerAdapter;
import com.ixverio.mobile.android_pos_v12.addons.customer.items.CustomerListItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.search.IOnSearchViewChangeListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Customer extends Fragment implements IOnSearchViewChangeListener {
    /**
     * These keys are used for the intent extras sent to CustomerDetails and match the cursor
     * column names read in GetCustomerAsync: "_id" is the local row id and "id" is the server id.
     */
    public static final String CUSTOMER_LOCAL_ID = "_id";
    public static final String CUSTOMER_SERVER_ID = "id";
    private RecyclerView rvCustomers;
    private GetCustomerAsync getCustomerAsync;
    private CustomerAdapter viewAdapter;
    private SearchView mSearchView;
    private ImageView ivGrid;
    /**
     * A null value means no filter. The value is kept between loads so that onPostExecute can
     * reapply the current search after a refresh.
     */
    private String mCurfilter = null;
    /**
     * Holds every customer from the last database load and is the source that init(filter) copies
     * or filters from.
     */
    private List<CustomerListItems> mCustomerList = new ArrayList<>();
    /**
     * This is the list object the adapter displays; it is only cleared and refilled, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<CustomerListItems> detailsItemsList = new ArrayList<>();
    private boolean isGrid = true;
    private LinearLayout tvCustNotFound;
    private ImageView icon;
    private SwipeRefreshLayout swip;
    private IOnSearchViewChangeListener mOnSearchViewChangeListener;
    /**
     * Returning true tells SearchView that the close was handled, so it skips its default clearing
     * and collapsing.
     */
    private SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            return true;
        }
    };


    private SearchView.OnQueryTextListener searchViewQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty query becomes null, so init(filter) takes the branch that copies the whole
            // customer list.
            String filter = !TextUtils.isEmpty(newText) ? newText : null;
            return mOnSearchViewChangeListener.onSearchViewTextChange(filter);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting clears the query and collapses the search view instead of running a
            // separate search.
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and neither the search view nor the
        // layout-switch menu item is set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_customer_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCustomers = (RecyclerView) view.findViewById(R.id.rvCustomer);
        tvCustNotFound = (LinearLayout) view.findViewById(R.id.notFoundLayout);
        icon = (ImageView) view.findViewById(R.id.icon);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fabButton);
        swip = (SwipeRefreshLayout) view.findViewById(R.id.swipToRefresh);
        EditText mSearch = (EditText) view.findViewById(R.id.edSearch);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box gives the filter "" rather than null; every name contains "", so
                // all customers are still shown, only through the filtering loop.
                if (mSearch.getText().toString().isEmpty()) {
                    mCurfilter = "";
                } else {
                    mCurfilter = mSearch.getText().toString();
                }
                init(mCurfilter);
            }
        });

        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after 2000 ms, and the spinner is stopped right after the task
                // is started, not when the rows have loaded.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                        swip.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        swip.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerDetails.class);
                // Server id 0 and local id 0 are the values sent for a new customer; a row click
                // sends the real ids under the same keys.
                intent.putExtra(CUSTOMER_SERVER_ID, 0);
                intent.putExtra(CUSTOMER_LOCAL_ID, 0);
                startActivityForResult(intent,88);
            }
        });

        ivGrid = (ImageView) view.findViewById(R.id.ivGrid);
        ivGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGrid tracks which icon is shown. Each tap flips it, swaps the icon and builds
                // a new adapter and layout manager around the same detailsItemsList.
                if (isGrid) {
                    ivGrid.setImageResource(R.drawable.ic_list);
                    isGrid = false;
                    initRecyclerView(getActivity(), detailsItemsList, getResources().getString(R.string.Grid));
                } else {
                    isGrid = true;
                    ivGrid.setImageResource(R.drawable.ic_grid);
                    initRecyclerView(getActivity(), detailsItemsList, getResources().getString(R.string.List));
                }
            }
        });
        // The adapter has to exist before init() starts the load, because onPostExecute reaches
        // init(filter), which calls viewAdapter.notifyDataSetChanged.
        initRecyclerView(getActivity(), detailsItemsList, "List");
        init();
    }

    private void init() {
        getCustomerAsync = new GetCustomerAsync();
        getCustomerAsync.execute();
    }

    private void initRecyclerView(Context context, List<CustomerListItems> listItems, String view) {
        RecyclerViewClickListener listener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // The position indexes detailsItemsList, which is the list the adapter binds, so
                // after filtering it still gives the tapped customer.
                Integer id = detailsItemsList.get(pos).getId();
                Integer _id = detailsItemsList.get(pos).get_id();
                Intent intent = new Intent(getActivity().getBaseContext(), CustomerDetails.class);
                intent.putExtra("id", id);
                intent.putExtra("_id", _id);
                startActivityForResult(intent,88);
            }
        };
        // A new adapter is built on every layout change. The layout string is passed through so
        // that the row layout matches the layout manager chosen below.
        viewAdapter = new CustomerAdapter(context, view, listItems, listener);
        LinearLayoutManager linearLayoutManager = null;
        if (view.equals("List")) {
            linearLayoutManager = new LinearLayoutManager(getActivity());
        } else {
            // GridLayoutManager extends LinearLayoutManager, so one variable holds either; the
            // grid shows three columns.
            linearLayoutManager = new GridLayoutManager(getActivity(), 3);
        }
        rvCustomers.setLayoutManager(linearLayoutManager);
        rvCustomers.setItemAnimator(new DefaultItemAnimator());
        rvCustomers.setAdapter(viewAdapter);
    }

    private void init(String filter) {
        // The list is cleared first so that each call rebuilds the visible rows from scratch
        // instead of adding to the previous result.
        detailsItemsList.clear();
        // The not-found panel depends only on whether any customers were loaded; a search that
        // matches nothing shows an empty list with the panel hidden.
        if (mCustomerList.isEmpty()) {
            tvCustNotFound.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(R.drawable.customer_image).into(icon);
            viewAdapter.notifyDataSetChanged();
        } else {
            tvCustNotFound.setVisibility(View.GONE);
            if (filter == null) {
                detailsItemsList.addAll(mCustomerList);
                viewAdapter.notifyDataSetChanged();
            } else {
                // The match is a case-insensitive substring test, so the filter "an" keeps "Dana"
                // and "ANNE" and drops "Bob".
                for (CustomerListItems cusList : mCustomerList) {
                    if (cusList.getName().toLowerCase().contains(filter.toLowerCase())) {
                        detailsItemsList.add(cusList);
                    }
                }
                viewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_customer, menu);
        // setHasSearchView must come first, because searchEditText looks up the text field inside
        // the mSearchView that it assigns.
        setHasSearchView(this, menu, R.id.action_search_customer);
        searchEditText();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_switch_customer_layout: {
                // The title names the layout the next tap will switch to. For example, a tap on an
                // item titled "List" shows the list and retitles the item "Grid".
                if (((String) item.getTitle()).equals("List")) {
                    item.setIcon(R.drawable.ic_grid);
                    item.setTitle("Grid");
                    initRecyclerView(getActivity(), detailsItemsList, "List");
                } else {
                    item.setIcon(R.drawable.ic_list);
                    item.setTitle("List");
                    initRecyclerView(getActivity(), detailsItemsList, "Grid");
                }
                return true;
            }
            case android.R.id.home: {
                if (getActivity() != null)
                    getActivity().onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setHasSearchView(IOnSearchViewChangeListener listener, Menu menu, int menuItemId) {
        mOnSearchViewChangeListener = listener;
        MenuItem searchItem = menu.findItem(menuItemId);
        // The action view can be missing, so the listeners are attached only when a SearchView is
        // found.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (mSearchView != null) {
            mSearchView.setOnCloseListener(closeListener);
            mSearchView.setOnQueryTextListener(searchViewQueryListener);
            mSearchView.setIconifiedByDefault(true);
        }
    }

    @Override
    public boolean onSearchViewTextChange(String currentFilter) {
        // The fragment passes itself to setHasSearchView, so SearchView text changes arrive here
        // and share mCurfilter with the EditText search.
        mCurfilter = currentFilter;
        init(mCurfilter);
        return true;
    }

    private void searchEditText() {
        EditText txtSearch = ((EditText) mSearchView.findViewById(R.id.search_src_text));
        txtSearch.setHint(getResources().getString(R.string.SearchbyName));
        txtSearch.setHintTextColor(Color.WHITE);
        txtSearch.setTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load is cancelled only while it is still pending or running; a finished task has
        // nothing left to stop.
        if (getCustomerAsync != null && getCustomerAsync.getStatus() != AsyncTask.Status.FINISHED)
            getCustomerAsync.cancel(true);
    }

    @Override
    public void onClick(View v, int pos) {

    }

    private class GetCustomerAsync extends AsyncTask<Void, Void, Cursor> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setTitle(getResources().getString(R.string.LoadingCustomers));
            progressDialog.setMessage(getResources().getString(R.string.Please_wait));
            // The dialog cannot be dismissed by the user and stays up until onPostExecute closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Cursor doInBackground(Void... voids) {
            // The database name is the stored database name followed by the stored ID, so each
            // such pair reads its own local database.
            String db = SharedData.getDatabaseName(getActivity()).concat(SharedData.getID(getActivity()));
            DbHelper dbHelper = DbHelper.getInstance(getActivity(), db);
            return dbHelper.getCustomersForList();
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (progressDialog != null)
                progressDialog.dismiss();
            // The old rows are dropped before the cursor is read, so a reload replaces the list
            // instead of adding duplicates.
            mCustomerList.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column indexes are looked up by name for each row. The local "_id" and
                        // server "id" go into the item so that a row click can pass both to
                        // CustomerDetails.
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int serverId = cursor.getInt(cursor.getColumnIndex("id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String image = cursor.getString(cursor.getColumnIndex("image"));
                        String website = cursor.getString(cursor.getColumnIndex("website"));
                        String email = cursor.getString(cursor.getColumnIndex("email"));

                        CustomerListItems item = new CustomerListItems(id, serverId, name, image, email, website);
                        mCustomerList.add(item);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed here on the main thread after every row has been copied,
                // because nothing else keeps a reference to it.
                cursor.close();
            }
            // The saved filter is reapplied, so a refresh or a return from the details screen
            // keeps the current search.
            init(mCurfilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getCustomerAsync != null && getCustomerAsync.getStatus() == AsyncTask.Status.FINISHED)
            getCustomerAsync.cancel(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 88 is used both by the add button and by row clicks, so either kind of
        // successful return resets the list layout and reloads customers.
        if (resultCode == Activity.RESULT_OK && requestCode == 88) {
            initRecyclerView(getActivity(), detailsItemsList, "List");
            init();
        }
    }
}
