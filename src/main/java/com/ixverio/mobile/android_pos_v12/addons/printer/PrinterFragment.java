/*
 * Lists the phone's paired Bluetooth devices and lets the user choose one as the receipt printer.
 * When the view is created, initBtAdapter gets the default adapter, asks the user to turn
 * Bluetooth on if it is off, and then calls setupBTDevice. setupBTDevice copies each bonded device
 * into a BTItems entry and passes the list to initBtList, which attaches a fresh BtItemAdapter.
 * Tapping a row saves that device's MAC address through SharedData, shows a confirmation and goes
 * back. When rows are bound, the adapter compares each row's address with the saved one to mark
 * the current printer.
 */
package com.ixverio.mobile.android_pos_v12.addons.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterFragment extends Fragment {

    /**
     * Request code passed with the enable-Bluetooth intent, so that the result can be matched to
     * this request.
     */
    private static final int BLUETOOTH_ENABLE_CODE = 102;
    private RecyclerView rvDeviceList;
    /**
     * Assigned in initBtAdapter and read by setupBTDevice, so initBtAdapter has to run before any
     * list refresh.
     */
    private BluetoothAdapter btAdapter;
    private TextView tvAvailable, tvNotAvailable;
    private SwipeRefreshLayout swip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_printer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvDeviceList = view.findViewById(R.id.rvDeviceList);
        tvAvailable = view.findViewById(R.id.tvAvailable);
        tvNotAvailable = view.findViewById(R.id.tvNotAvailable);
        swip = view.findViewById(R.id.swip);

        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 2000 ms, then reads the bonded devices again and stops the spinner only
                // after the list has been rebuilt.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupBTDevice();
                        swip.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        swip.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_dark);

        // Runs last, after every view field has been found, because setupBTDevice changes their
        // visibility.
        initBtAdapter();
    }

    void initBtAdapter() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        // The list is built right away whether or not the enable request has been answered yet; a
        // later swipe refresh builds it again.
        if (!btAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, BLUETOOTH_ENABLE_CODE);
        }

        setupBTDevice();

    }

    void setupBTDevice() {
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

        // A non-empty set shows the heading and the list. An empty set hides both and shows the
        // not-available message instead, and the old adapter stays attached but hidden.
        if(pairedDevices.size() > 0)
        {
            tvAvailable.setVisibility(View.VISIBLE);
            rvDeviceList.setVisibility(View.VISIBLE);
            tvNotAvailable.setVisibility(View.GONE);

            List<BTItems> items = new ArrayList<>();
            // Entries follow the set's iteration order and keep the name and address exactly as
            // the device reports them.
            for(BluetoothDevice device : pairedDevices)
            {
                items.add(new BTItems(device.getName(), device.getAddress()));
            }

            initBtList(items);
        }
        else
        {
            tvAvailable.setVisibility(View.GONE);
            rvDeviceList.setVisibility(View.GONE);
            tvNotAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call attaches a new layout manager and adapter, which replaces whatever the previous
     * refresh showed.
     */
    void initBtList(final List<BTItems> btItems) {
        RecyclerViewClickListener listener = new RecyclerViewClickListener() {

            @Override
            public void onClick(View view, int position) {

                // The position comes from the clicked holder's adapter position, which indexes the
                // same btItems list the adapter was built from.
                String mac = btItems.get(position).mac;

                SharedData.setConnectedBTMac(getActivity(), mac);
                Toast.makeText(getActivity(), getResources().getString(R.string.Printersettingsaved), Toast.LENGTH_SHORT).show();

                // The toast is shown first, and the fragment then closes through the activity's
                // back action, but only while it is still attached.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        };

        rvDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDeviceList.setItemAnimator(new DefaultItemAnimator());

        BtItemAdapter adapter = new BtItemAdapter(btItems, listener, getActivity());
        rvDeviceList.setAdapter(adapter);
    }

    /**
     * Static, so it holds no fragment reference; the Context passed in is used only to read the
     * saved printer address.
     */
    static class BtItemAdapter extends  RecyclerView.Adapter<BtItemAdapter.MyViewHolder> {

        private List<BTItems> btItemsList;
        private RecyclerViewClickListener listener;
        private Context context;

        BtItemAdapter(List<BTItems> btItemsList, RecyclerViewClickListener listener, Context
                context) {
            this.btItemsList = btItemsList;
            this.listener = listener;
            this.context = context;
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bt_items_layout, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            BTItems btItems = btItemsList.get(position);

            holder.tvMac.setText(btItems.mac);
            holder.tvName.setText(btItems.name);

            // equals is called on the saved address, so a row shows its connected tag only when
            // its MAC matches that address exactly; every other row hides the tag, which matters
            // because holders are reused.
            if(SharedData.getConnectedBTMac(context.getApplicationContext()).equals(btItems.mac))
                holder.tvConnected.setVisibility(View.VISIBLE);
            else
                holder.tvConnected.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return btItemsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

            private TextView tvName, tvMac, tvConnected;

            MyViewHolder(View view) {
                super(view);

                tvName = view.findViewById(R.id.tvName);
                tvMac = view.findViewById(R.id.tvMac);
                tvConnected = view.findViewById(R.id.tvConnected);

                // The whole row is clickable, and each click forwards the holder's current adapter
                // position to the fragment's listener.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                listener.onClick(v, getAdapterPosition());
            }
        }
    }

}
