/*
 * Shows the products stored in the local database as a list or a three-column grid, with a name
 * filter and links to a details screen for creating or editing a product. GetProductsAsync reads
 * every product row in the background into mProductList, and init then copies the rows whose name
 * matches the current filter into mDetailsItemList, which is the list the adapter displays. The
 * filter text comes either from the edSearch field or from the toolbar SearchView, and both paths
 * end in init. Because init notifies viewAdapter, initRecyclerView has to create the adapter
 * before the first load finishes, so onViewCreated calls it before starting the task. Returning
 * from the details screen with a success result rebuilds the view and reloads from the database.
 */
package com.ixverio.mobile.android_pos_v12.addons.products.Fragment;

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
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.products.Adapter.ProductAdapter;
import com.ixverio.mobile.android_pos_v12.addons.products.Items.ProductDetailsItems_New;
import com.ixverio.mobile.android_pos_v12.addons.products.activity.ProductDetails_New;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.search.IOnSearchViewChangeListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the SearchView text listener, so toolbar typing comes back
 * through onSearchViewTextChange.
 */
public class Product extends Fragment implements IOnSearchViewChangeListener {

    /**
     * The key names the server id in the intent extras and also names the cursor column it is read
     * from.
     */
    public static final String SERVER_PRODUCT_ID = "id";
    /**
     * The local row id uses the same scheme: one name serves as both the extra key and the column
     * name.
     */
    public static final String LOCAL_PRODUCT_ID = "_id";
    /**
     * The active name filter, reapplied after every load. Null or empty means every product is
     * shown.
     */
    private String mCurfilter = null;
    private RecyclerView mRvProducts;
    private LinearLayout empty_View;
    private SwipeRefreshLayout swipeToRefresh;
    private ImageView icon, ivGrid;
    private TextView title;
    private EditText edSearch;
    /**
     * The full result of the last database load, and the only source init filters from.
     */
    private List<ProductDetailsItems_New> mProductList = new ArrayList<>();
    /**
     * The filtered rows. The adapter and the click listener both hold this list, so it is cleared
     * and refilled in place instead of being replaced.
     */
    private List<ProductDetailsItems_New> mDetailsItemList = new ArrayList<>();
    private ProductAdapter viewAdapter;
    private IOnSearchViewChangeListener mOnSearchViewChangeListener;
    private SearchView mSearchView;
    private GetProductsAsync getProductsAsync;
    private String database;
    /**
     * Starts true even though the first layout is a list, so the first tap on ivGrid switches to
     * the grid.
     */
    private boolean isGrid = true;

    private SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            // Returning true tells SearchView the close is handled here, which skips its default
            // clearing and collapsing.
            return true;
        }
    };

    private SearchView.OnQueryTextListener searchViewQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // An empty query becomes null, so init goes down its copy-everything branch rather
            // than the matching loop.
            String filter = !TextUtils.isEmpty(newText) ? newText : null;
            return mOnSearchViewChangeListener.onSearchViewTextChange(filter);
        }

        @Override
        public boolean onQueryTextSubmit(String text) {
            mSearchView.setQuery("", false);
            mSearchView.setIconified(true);
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getLayoutInflater().inflate(R.layout.fr_product_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvProducts = view.findViewById(R.id.rvProducts);
        empty_View = view.findViewById(R.id.empty_View);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        icon = view.findViewById(R.id.icon);
        title = view.findViewById(R.id.title);
        edSearch = view.findViewById(R.id.edSearch);
        FloatingActionButton fabCreateNew = view.findViewById(R.id.fabCreateNew);
        fabCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both ids are 0 for a new product, and request code 88 is the one
                // onActivityResult watches for.
                Intent createNew = new Intent(getActivity(), ProductDetails_New.class);
                createNew.putExtra(SERVER_PRODUCT_ID, 0);
                createNew.putExtra(LOCAL_PRODUCT_ID, 0);
                startActivityForResult(createNew, 88);
            }
        });
        ivGrid = view.findViewById(R.id.ivGrid);
        ivGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch names the layout to switch to. When isGrid is true, the icon becomes
                // the list icon and the grid string is passed, giving a GridLayoutManager.
                if (isGrid){
                    ivGrid.setImageResource(R.drawable.ic_list);
                    isGrid = false;
                    initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.Grid));
                }else{
                    isGrid = true;
                    ivGrid.setImageResource(R.drawable.ic_grid);
                    initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.List));
                }
            }
        });

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts only after a 2000 ms delay, and the swipe spinner stops right
                // away because the task shows its own progress dialog.
                swipeToRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getProductsAsync = new GetProductsAsync();
                        getProductsAsync.execute();
                        swipeToRefresh.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores "" rather than null. init still shows every row, since
                // every lowercase name contains the empty string.
                if (edSearch.getText().toString().isEmpty()) {
                    mCurfilter = "";
                } else {
                    mCurfilter = edSearch.getText().toString();
                }
                Product.this.init(mCurfilter);
            }
        });

        swipeToRefresh.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark);
        // The database name is the stored database name with the stored ID appended, so data is
        // kept separate per ID. GetProductsAsync reads this field, so it must be set before the
        // task starts.
        database = SharedData.getDatabaseName(getActivity()).concat(SharedData.getID(getActivity()));
        initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.List));

        getProductsAsync = new GetProductsAsync();
        getProductsAsync.execute();
    }

    /**
     * Builds a new adapter and layout manager on each call. Any isList value other than the List
     * string produces a three-column grid.
     */
    private void initRecyclerView(Context context, List<ProductDetailsItems_New> mDetailsItemList, String isList) {

        // The listener reads ids by position from the list passed in, which is the same list the
        // adapter shows, so a tap on a filtered row opens that row's product.
        RecyclerViewClickListener listener = new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                Integer pItem_id_server = mDetailsItemList.get(position).getId();
                Integer pItem_id_local = mDetailsItemList.get(position).get_id();
                Intent intent = new Intent(getActivity().getBaseContext(), ProductDetails_New.class);
                intent.putExtra(SERVER_PRODUCT_ID, pItem_id_server);
                intent.putExtra(LOCAL_PRODUCT_ID, pItem_id_local);
                startActivityForResult(intent, 88);
            }
        };

        viewAdapter = new ProductAdapter(context, mDetailsItemList, isList, listener);
        RecyclerView.LayoutManager manager = null;
        if (isList.equals(getResources().getString(R.string.List))) {
            manager = new LinearLayoutManager(getActivity());
        } else {
            manager = new GridLayoutManager(getActivity(), 3);
        }
        mRvProducts.setLayoutManager(manager);
        mRvProducts.setItemAnimator(new DefaultItemAnimator());
        mRvProducts.setAdapter(viewAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so the toolbar search
        // and layout switch would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the shown list from mProductList. For example, query "Tea" keeps a product named
     * "Green Tea" because both sides are lowercased before the contains check. With no products
     * loaded, the empty view with its message and image is shown instead.
     */
    private void init(String query) {
        mDetailsItemList.clear();
        if (mProductList.isEmpty()) {
            empty_View.setVisibility(View.VISIBLE);
            title.setText("No Products found");
            Glide.with(getActivity()).load(R.drawable.products_image).into(icon);
        } else {
            empty_View.setVisibility(View.GONE);
            if (query == null) {
                mDetailsItemList.addAll(mProductList);
                viewAdapter.notifyDataSetChanged();
            } else {
                for (ProductDetailsItems_New products : mProductList) {
                    if (products.name.toLowerCase().contains(query.toLowerCase())) {
                        mDetailsItemList.add(products);
                    }
                }
                viewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_customer, menu);
        // setHasSearchView must run first, because searchEditText reads mSearchView, which it
        // assigns.
        setHasSearchView(this, menu, R.id.action_search_customer);
        searchEditText();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.action_switch_customer_layout:
                // The item title names the layout this tap applies. With title List it shows the
                // list and relabels itself Grid for the next tap, independently of isGrid.
                if (((String) item.getTitle()).equals(getResources().getString(R.string.List))) {
                    item.setIcon(R.drawable.ic_grid);
                    item.setTitle(getResources().getString(R.string.Grid));
                    initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.List));
                } else {
                    item.setIcon(R.drawable.ic_list);
                    item.setTitle(getResources().getString(R.string.List));
                    initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.Grid));
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setHasSearchView(IOnSearchViewChangeListener listener, Menu menu, int searchMenuItemId) {
        mOnSearchViewChangeListener = listener;
        // The search widget is the action view of the given menu item. If that item has no action
        // view, the listeners stay unattached.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(searchMenuItemId));

        if (mSearchView != null) {
            mSearchView.setOnCloseListener(closeListener);
            mSearchView.setOnQueryTextListener(searchViewQueryListener);
            mSearchView.setIconifiedByDefault(true);
        }
    }


    @Override
    public boolean onSearchViewTextChange(String filter) {
        // Storing the filter keeps it in effect after a reload, because onPostExecute calls init
        // with mCurfilter.
        mCurfilter = filter;
        init(mCurfilter);
        return true;
    }

    private void searchEditText() {
        // search_src_text is the SearchView's inner text field. Restyling it sets the hint and
        // text to white.
        EditText searchEdt = mSearchView.findViewById(R.id.search_src_text);
        searchEdt.setHint(getResources().getString(R.string.SearchbyName));
        searchEdt.setHintTextColor(Color.WHITE);
        searchEdt.setTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is dropped with its wait dialog, as nothing is left to show it in.
        if (getProductsAsync != null) {
            if (getProductsAsync.getStatus() != AsyncTask.Status.FINISHED) {
                getProductsAsync.cancel(true);
                getProductsAsync.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getProductsAsync != null) {
            if (getProductsAsync.getStatus() == AsyncTask.Status.FINISHED) {
                getProductsAsync.cancel(true);
            }
        }
    }

    @Override
    public void onClick(View view, int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 88) {
            // The layout returns to a list, and the reload picks up whatever the details screen
            // created or changed.
            initRecyclerView(getActivity(), mDetailsItemList, getResources().getString(R.string.List));
            getProductsAsync = new GetProductsAsync();
            getProductsAsync.execute();
        }
    }

    /**
     * Each instance runs once, so every refresh, return from details, or first view builds a new
     * one and stores it in getProductsAsync for the lifecycle methods.
     */
    private class GetProductsAsync extends AsyncTask<Void, Void, Cursor> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setTitle(getResources().getString(R.string.loading));
            progressDialog.setMessage(getResources().getString(R.string.Please_wait));
            // The dialog cannot be dismissed by the user and stays up until onPostExecute or
            // onDestroy closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // Runs off the main thread and returns the open cursor. The cursor is closed in
            // onPostExecute, or in onCancelled if the task is dropped.
            return DbHelper.getInstance(getActivity(), database).getProductForList_New();
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Clearing before reading means a reload replaces the earlier rows instead of adding
            // to them.
            mProductList.clear();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int _id_local = cursor.getInt(cursor.getColumnIndex(LOCAL_PRODUCT_ID));
                        int id_server = cursor.getInt(cursor.getColumnIndex(SERVER_PRODUCT_ID));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String image = cursor.getString(cursor.getColumnIndex("image"));
                        String internal_reference = cursor.getString(cursor.getColumnIndex("internal_reference"));
                        String price = cursor.getString(cursor.getColumnIndex("price"));
                        // The constructor takes internal_reference before image, an order that
                        // differs from the order the columns are read above.
                        ProductDetailsItems_New products = new ProductDetailsItems_New(_id_local, id_server, name, internal_reference, image, price);
                        mProductList.add(products);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Reapplies the current filter to the new rows, so a reload keeps whatever search was
            // in effect.
            Product.this.init(mCurfilter);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            // A load dropped at onDestroy still closes the cursor it read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
