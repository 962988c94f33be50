/*
 * Hosts the sync screen by inflating a layout with a RecyclerView and filling it with six titles
 * for a SyncAdapter. Five titles come from string resources and the sixth is the literal "POS
 * Orders", which must stay identical to the text the adapter compares against. The fragment
 * supplies the order callback, so tapping that row starts the order upload and download services
 * from here.
 */
package com.ixverio.mobile.android_pos_v12.addons.sync.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.service.OrderDownloadService;
import com.ixverio.mobile.android_pos_v12.addons.service.OrderUploadService;
import com.ixverio.mobile.android_pos_v12.addons.sync.Adapter.SyncAdapter;

import java.util.ArrayList;
import java.util.List;

public class SyncFragment extends Fragment {

    /**
     * This field outlives the view, so each onViewCreated empties it before adding the six titles.
     */
    private List<String> mSyncItemsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the fragment framework, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(R.layout.fragment_sync, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvSyncItems);
        mSyncItemsList.clear();
        // The order of these adds fixes the on-screen row order, from products first down to
        // orders last.
        mSyncItemsList.add(getResources().getString(R.string.product));
        mSyncItemsList.add(getResources().getString(R.string.Customer));
        mSyncItemsList.add(getResources().getString(R.string.POSCategory));
        mSyncItemsList.add(getResources().getString(R.string.ProductCategory));
        mSyncItemsList.add(getResources().getString(R.string.AccountTax));
        mSyncItemsList.add("POS Orders");

        // getActivity() serves as the adapter's Context, so its resource lookups, service starts
        // and toasts all run against the host activity.
        SyncAdapter adapter = new SyncAdapter(mSyncItemsList, getActivity(), new SyncAdapter.onOrderSync() {
            @Override
            public void onClick() {
                // Sends the session's paid orders and fetches the session's orders.
                getActivity().startService(new Intent(getActivity(), OrderUploadService.class));
                // startService returns at once, so the download can begin before the upload ends;
                // nothing here orders their completion.
                getActivity().startService(new Intent(getActivity(), OrderDownloadService.class));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
