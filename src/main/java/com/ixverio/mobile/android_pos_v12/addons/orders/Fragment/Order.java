/*
 * Lists the point-of-sale orders of the current session from a local database and filters them by
 * search text. Pull-to-refresh fetches pos.order records for SESSION_ID from the server with an
 * XML-RPC search_read in GetAllOrdersAsync. The records are turned into Db_POS_Order objects and
 * stored by SaveOrdersToDb, which then reloads everything through GetOrdersFromDb.
 * mDbPosOrdersList holds every loaded order, and showData rebuilds mDbPosOrderItemsList, the
 * filtered and sorted subset the adapter shows, from mCurfilter. Tapping a row or the add button
 * opens OrderDetails_New, and an OK result from it triggers a reload from the database.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.Adapter.OrderListviewAdapter;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_POS_Order;
import com.ixverio.mobile.android_pos_v12.addons.orders.activity.OrderDetails_New;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;
import com.ixverio.mobile.android_pos_v12.search.IOnSearchViewChangeListener;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

public class Order extends Fragment implements IOnSearchViewChangeListener, View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Page size for a refresh when nothing is shown yet; otherwise the refresh asks for as many
     * orders as are currently listed.
     */
    private static int LIMIT = 8;
    private static final int START_ORDER_DETAILS = 101;
    private static final int CREATE_ORDER_ACTIVITY = 102;
    private String mCurfilter = null;
    /**
     * Static so the static nested tasks can read it; onViewCreated sets it from SharedData, and 0
     * or less is treated as no open session.
     */
    private static Integer SESSION_ID = 0;

    private ListView mRvOrdersList;
    private SearchView mSearchView;
    private DbHelper dbHelper;
    private SwipeRefreshLayout swip;
    private IOnSearchViewChangeListener mOnSearchViewChangeListener;
    private OrderListviewAdapter listviewAdapter;
    private FloatingActionButton fabCreateNewOrder;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;

    /**
     * All orders loaded from the database for the session; only GetOrdersFromDb replaces its
     * contents.
     */
    private List<Db_POS_Order> mDbPosOrdersList = new ArrayList<>();
    /**
     * The adapter holds this exact list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<Db_POS_Order> mDbPosOrderItemsList = new ArrayList<>();

    /**
     * Sent as the "fields" option of search_read so the server returns only these columns, which
     * onResponse then reads by name.
     */
    private static String[] ordersFields =
            {"id", "name", "date_order", "session_id", "partner_id", "user_id", "sale_journal",
                    "write_date", "state", "write_date"};

    public Order() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fr_orders_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SESSION_ID = SharedData.getSessionId(getActivity());
        String databaseName = SharedData.getDatabaseName(getActivity());
        String uid = SharedData.getID(getActivity());
        // The user id is appended to the stored database name, so each user gets a separate local
        // database; for example "shop" and "7" give "shop7".
        databaseName = databaseName.concat(uid);

        dbHelper = DbHelper.getInstance(getActivity(), databaseName);
        // Views must exist before initListView attaches the adapter, and the adapter must exist
        // before GetOrdersFromDb calls showData, which notifies it.
        initViews(view);
        initListeners();
        initListView();

        if (SESSION_ID <= 0) {
            showSnackbar("Please start session to load orders");
        } else {
            new GetOrdersFromDb(this, dbHelper).execute();
        }

        EditText edSearch = view.findViewById(R.id.edSearch);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty string counts as no filter in showData, so clearing the field shows
                // every loaded order again.
                if (edSearch.getText().toString().isEmpty()) {

                    mCurfilter = "";

                } else {

                    mCurfilter = edSearch.getText().toString();
                }

                showData(mCurfilter);
            }
        });
    }

    void initListView() {
        listviewAdapter = new OrderListviewAdapter(getActivity(), mDbPosOrderItemsList);
        mRvOrdersList.setAdapter(listviewAdapter);
    }

    void initViews(View view) {
        mRvOrdersList = view.findViewById(R.id.listviewOrderList);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        swip = view.findViewById(R.id.swip);
        fabCreateNewOrder = view.findViewById(R.id.fabCreateNewOrder);
        progressBar = view.findViewById(R.id.progressBar);
    }

    void initListeners() {
        fabCreateNewOrder.setOnClickListener(this);
        swip.setOnRefreshListener(this);
    }

    /**
     * Rebuilds the visible list from all loaded orders. A non-empty filter keeps orders whose name
     * or partner name contains it, ignoring case, so "0012" matches "Order 00123". The result is
     * sorted by server id in descending order, so ids 5, 9, 7 are shown as 9, 7, 5. Every caller
     * passes mCurfilter, so the null test on the field and the lowercasing of the parameter act on
     * the same text.
     */
    private void showData(String filterQuery) {

        mDbPosOrderItemsList.clear();

        if (!mDbPosOrdersList.isEmpty()) {

            if (mCurfilter != null && !mCurfilter.isEmpty()) {

                String query = filterQuery.toLowerCase();

                for (Db_POS_Order posOrder : mDbPosOrdersList) {

                    if (posOrder.getName().toLowerCase().contains(query) ||
                            posOrder.getPartner_name().toLowerCase().contains(query)) {
                        mDbPosOrderItemsList.add(posOrder);
                    }
                }
            } else {

                mDbPosOrderItemsList.addAll(mDbPosOrdersList);
            }

            Collections.sort(mDbPosOrderItemsList, new Comparator<Db_POS_Order>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public int compare(Db_POS_Order a, Db_POS_Order b) {
                    return Integer.compare(b.getId(), a.getId());
                }
            });

            listviewAdapter.notifyDataSetChanged();
        }

        // The row position indexes mDbPosOrderItemsList, which matches the row shown because the
        // adapter is backed by that same list; the listener is set again on each call.
        mRvOrdersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), OrderDetails_New.class);
                // The details screen gets the local row id; a new order is opened with local id 0
                // and status "draft" instead.
                intent.putExtra("local_id", mDbPosOrderItemsList.get(position).get_id());
                intent.putExtra("status", mDbPosOrderItemsList.get(position).getState());
                startActivityForResult(intent, START_ORDER_DETAILS);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabCreateNewOrder:
                if (SESSION_ID == 0) {
                    showSnackbar("Please start session to create new order.");
                } else {
                    Intent intent = new Intent(getActivity(), OrderDetails_New.class);
                    intent.putExtra("local_id", 0);
                    intent.putExtra("status", "draft");
                    startActivityForResult(intent, CREATE_ORDER_ACTIVITY);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {

        // Waits 2000 ms on the UI thread before acting, and stops the swipe spinner as soon as a
        // fetch has been started; fetch progress is shown by progressBar instead.
        swip.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {

                    if (SESSION_ID == 0) {
                        showSnackbar("Please start session to load orders.");
                    } else {
                        // An empty list fetches the first LIMIT (8) orders; with 23 orders shown
                        // it fetches the first 23. The offset is 0 in both cases, so no offset
                        // option is sent.
                        if (mDbPosOrderItemsList.isEmpty()) {
                            new GetAllOrdersAsync(Order.this, 0, LIMIT).execute();
                        } else {
                            new GetAllOrdersAsync(Order.this, 0, mDbPosOrderItemsList.size())
                                    .execute();
                        }
                    }
                } else {

                    showSnackbar("No Internet Connection.");
                }
                swip.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Writes fetched orders through addOrdersToLocal off the UI thread, then reloads from the
     * database whatever the boolean result. The weak reference lets a closed fragment be
     * collected, and the reload is skipped if it has been.
     */
    private static class SaveOrdersToDb extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Order> reference;
        private List<Db_POS_Order> orderList;
        private DbHelper dbHelper;

        SaveOrdersToDb(Order orderFragment, DbHelper dbHelper, List<Db_POS_Order> orderList) {
            this.dbHelper = dbHelper;
            this.orderList = orderList;
            reference = new WeakReference<>(orderFragment);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return dbHelper.addOrdersToLocal(orderList);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            Order orderFragment = reference.get();

            if (orderFragment != null) {
                new GetOrdersFromDb(orderFragment, dbHelper).execute();
            }
        }
    }

    /**
     * Acts as its own XMLRPCCallback: doInBackground only starts search_read, and the outcome
     * arrives later in onResponse, onError or onServerError on the client's callback thread. So
     * the AsyncTask finishes before the data does, and each callback must post its UI work to the
     * UI thread.
     */
    private static class GetAllOrdersAsync extends AsyncTask<Void, Void, Void> implements
            XMLRPCCallback {

        private WeakReference<Order> reference;
        private XMLRPCCallback callback = this;
        private int offset;
        private int limit;

        GetAllOrdersAsync(Order orderFragment, int offset, int limit) {
            reference = new WeakReference<>(orderFragment);
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Order orderFragment = reference.get();
            if (orderFragment != null) {
                orderFragment.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Order orderFragment = reference.get();
            if (orderFragment != null) {

                // The arguments are a list whose single element is the domain, a list of one
                // [field, operator, value] condition selecting orders of the current session.
                List arg = asList(asList(asList("session_id", "=", SESSION_ID)));

                String lang_code = SharedData.getLangCode(orderFragment.getActivity());
                String uid = SharedData.getID(orderFragment.getActivity());
                String password = SharedData.getPassword(orderFragment.getActivity());
                String urlUtility = SharedData.getUrlUtility(orderFragment.getActivity());
                String databaseName = SharedData.getDatabaseName(orderFragment.getActivity());

                HashMap<String, Object> context = new HashMap<>();
                context.put("lang", lang_code);
                Map<String, Object> options = new HashMap<>();
                options.put("limit", limit);
                options.put("context", context);

                // Offset 0 is the server's default, so the option is sent only for a later page.
                if (offset > 0) {
                   options.put("offset", offset);
                }

                options.put("fields", asList(ordersFields));

                OdooUtility client =
                        new OdooUtility(urlUtility, "object");

                client.search_read(callback, databaseName, uid, password,
                        "pos.order", arg, options);
            }

            return null;
        }

        @Override
        public void onResponse(long l, Object o) {

            // Gives this callback thread a Looper. The matching loop() at the end runs what was
            // posted to it, then returns, as the looper is quit just before it.
            Looper.prepare();

            final Order orderFragment = reference.get();
            if (orderFragment != null && orderFragment.getActivity() != null) {
                // The result is read as an array of maps, one per order; each many-to-one field is
                // split into its id and display name.
                final Object[] result = (Object[]) o;
                final List<Db_POS_Order> posOrderList = new ArrayList<>();

                if (result.length > 0) {

                    for (Object object : result) {

                        HashMap hashMap = (HashMap) object;

                        int orderId = OdooUtility.getInteger(hashMap, "id");
                        String orderName = OdooUtility.getString(hashMap, "name");
                        String orderDate = OdooUtility.getString(hashMap, "date_order");
                        M2OField orderSessionInfo = OdooUtility.getMany2One(hashMap, "session_id");
                        int orderSessionId = orderSessionInfo.id;
                        String orderSessionName = orderSessionInfo.value;
                        M2OField orderCustInfo = OdooUtility.getMany2One(hashMap, "partner_id");
                        int orderCustId = orderCustInfo.id;
                        String orderCustName = orderCustInfo.value;
                        M2OField orderUserInfo = OdooUtility.getMany2One(hashMap, "user_id");
                        int orderUsrId = orderUserInfo.id;
                        String orderUsrName = orderUserInfo.value;
                        M2OField orderJournalInfo = OdooUtility.getMany2One(hashMap, "sale_journal");
                        int orderJournalId = orderJournalInfo.id;
                        String orderJournalName = orderJournalInfo.value;
                        String orderState = OdooUtility.getString(hashMap, "state");
                        Date orderWriteLocalDate = OdooUtility.getDate(hashMap, "write_date");
                        String orderWriteDate = String.valueOf(orderWriteLocalDate);

                        // Built with local id 0, four BigDecimal zeros and false, since only the
                        // columns in ordersFields are fetched; the write date is stored as the
                        // String.valueOf of the parsed Date.
                        Db_POS_Order posOrder = new Db_POS_Order(0, orderId, orderName, orderDate,
                                orderSessionId, orderSessionName, orderCustId, orderCustName,
                                orderUsrId, orderUsrName, orderJournalId, orderJournalName
                                , orderState, new BigDecimal(0), new BigDecimal(0), new BigDecimal(0),
                                new BigDecimal(0)
                                , orderWriteDate, false);

                        posOrderList.add(posOrder);
                    }
                }

                // The list is built on the callback thread; hiding the progress bar and starting
                // SaveOrdersToDb must run on the UI thread. An empty result saves nothing and
                // shows a toast instead.
                orderFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (orderFragment.progressBar != null) {
                            orderFragment.progressBar.setVisibility(View.GONE);
                        }

                        if (result.length > 0) {
                            new SaveOrdersToDb(orderFragment, orderFragment.dbHelper, posOrderList)
                                    .execute();

                        } else {
                            Toast.makeText(orderFragment.getActivity(), "No orders found in " +
                                    "current " +
                                    "session", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long l, XMLRPCException e) {

            // Same Looper set-up as onResponse; if the fragment is gone or detached nothing is
            // shown, and the progress bar stays as it was.
            Looper.prepare();

            final Order orderFragment = reference.get();
            if (orderFragment != null && orderFragment.getActivity() != null) {
                orderFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (orderFragment.progressBar != null) {
                            orderFragment.progressBar.setVisibility(View.GONE);
                        }

                        orderFragment.showSnackbar("An error occurred while getting orders.");
                    }
                });
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long l, XMLRPCServerException e) {

            Looper.prepare();
            final Order orderFragment = reference.get();

            if (orderFragment != null && orderFragment.getActivity() != null) {
                orderFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (orderFragment.progressBar != null) {
                            orderFragment.progressBar.setVisibility(View.GONE);
                        }

                        // Kept apart from onError so a fault reported by the server gets its own
                        // message, distinct from a transport failure.
                        orderFragment.showSnackbar("Server error occurred while getting orders.");
                    }
                });
            }

            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * Loads the session's orders from the local database off the UI thread. A non-empty result
     * replaces mDbPosOrdersList and re-runs showData. An empty result leaves the previous orders
     * in place and only shows a toast.
     */
    private static class GetOrdersFromDb extends AsyncTask<Void, Void, List<Db_POS_Order>>{

        private WeakReference<Order> reference;
        private DbHelper dbHelper;

        GetOrdersFromDb(Order orderFragment, DbHelper dbHelper) {
            this.dbHelper = dbHelper;
            reference = new WeakReference<>(orderFragment);
        }

        @Override
        protected List<Db_POS_Order> doInBackground(Void... voids) {
            return dbHelper.getAllOrdersBySession(SESSION_ID);
        }

        @Override
        protected void onPostExecute(List<Db_POS_Order> posOrders) {
            super.onPostExecute(posOrders);

            final Order orderFragment = reference.get();

            if(orderFragment != null) {

                if (posOrders.size() > 0) {

                    orderFragment.mDbPosOrdersList.clear();
                    orderFragment.mDbPosOrdersList.addAll(posOrders);
                    // The search still in place applies to the reloaded orders.
                    orderFragment.showData(orderFragment.mCurfilter);
                } else {

                    Toast.makeText(orderFragment.getActivity(), "No orders found in current " +
                            "session.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Submitting is consumed without action; each text change is forwarded with empty text mapped
     * to null, which showData also treats as no filter.
     */
    private SearchView.OnQueryTextListener searchViewQueryListener = new SearchView
            .OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            String filter = !TextUtils.isEmpty(query) ? query : null;
            return mOnSearchViewChangeListener.onSearchViewTextChange(filter);
        }
    };

    /**
     * Looks up the SearchView inside the menu item and routes its text changes to the given
     * listener; this fragment passes itself, so typing ends in onSearchViewTextChange.
     */
    private void setHasSearchView(IOnSearchViewChangeListener listener, Menu menu, int searchResId) {
        mOnSearchViewChangeListener = listener;
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(searchResId));
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(searchViewQueryListener);
            mSearchView.setIconifiedByDefault(true);
        }
    }

    /**
     * Called by the framework because onCreate set setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_orders, menu);

        setHasSearchView(this, menu, R.id.search);

        // mSearchView is used without a null check here, which requires the search item in
        // menu_orders to carry a SearchView action view.
        EditText searchText = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchText.setHint("Search by Ref");
        searchText.setHintTextColor(Color.WHITE);
        searchText.setTextColor(Color.WHITE);
        searchText.setCursorVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view, int position) {

    }

    @Override
    public boolean onSearchViewTextChange(String newText) {
        mCurfilter = newText;
        showData(mCurfilter);
        return true;
    }

    /**
     * Both the edit and the create screens lead to the same database reload, and only on
     * RESULT_OK; any other result leaves the list unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == START_ORDER_DETAILS) {
            new GetOrdersFromDb(this, dbHelper).execute();
        } else if (resultCode == Activity.RESULT_OK && requestCode == CREATE_ORDER_ACTIVITY) {
            new GetOrdersFromDb(this, dbHelper).execute();
        }
    }

    /**
     * Anchored on relativeLayout, so it can only be used after initViews; the colours and text are
     * styled on the snackbar view after show().
     */
    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(relativeLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * False when the fragment is detached, when no ConnectivityManager is returned, or when there
     * is no connected active network.
     */
    private boolean isNetworkAvailable() {

        NetworkInfo networkInfo = null;

        if (getActivity() != null) {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                networkInfo = cm.getActiveNetworkInfo();
            }
        }

        return networkInfo != null && networkInfo.isConnected();
    }
}
