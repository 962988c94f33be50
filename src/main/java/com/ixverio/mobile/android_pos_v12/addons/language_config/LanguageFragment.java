/*
 * Shows the server's active languages in a pull-to-refresh list and, when one is tapped, switches
 * the app to that language and rebuilds the local catalogue. onViewCreated starts a GetLanguages
 * task, whose doInBackground sends an XML-RPC search_read on res.lang. The reply arrives in
 * onResponse, which builds LanguageItem rows and passes them to showLanguages on the UI thread.
 * showLanguages attaches a LanguageAdapter whose click listener stores the chosen code, clears the
 * cached products, customers, categories and taxes, and starts the services that refill them. A
 * failed call shows a short toast instead.
 */
package com.ixverio.mobile.android_pos_v12.addons.language_config;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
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
import com.ixverio.mobile.android_pos_v12.addons.language_config.items.LanguageItem;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountTaxSyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.CustomerSyncIntentService;
import com.ixverio.mobile.android_pos_v12.addons.service.PosCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductCategorySyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.ProductSyncIntentService;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.RecyclerViewClickListener;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageFragment extends Fragment{
    private SwipeRefreshLayout swip;
    private RecyclerView rvDeviceList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_language_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvDeviceList        = view.findViewById(R.id.rvDeviceList);
        swip                = view.findViewById(R.id.swip);

        // Loads the list as soon as the views exist; the swipe gesture below repeats the same
        // request.
        new GetLanguages(LanguageFragment.this).execute();

        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays visible for a fixed 2000 ms, then it is hidden and one fresh
                // request starts for that pull.
                swip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swip.setRefreshing(false);
                        new GetLanguages(LanguageFragment.this).execute();
                    }
                }, 2000);
            }
        });

        swip.setColorSchemeResources(android.R.color.holo_red_dark,android.R.color.holo_blue_bright,android.R.color.holo_green_dark);
    }


    /**
     * The click listener looks up langList by adapter position, so the adapter must be given this
     * same list instance.
     */
    private void showLanguages(List<LanguageItem> langList){
        RecyclerViewClickListener listener = (view, adapterPosition) -> {
            LanguageItem langItem = langList.get(adapterPosition);
            String langCode = langItem.code;
            // Saves the chosen code and raises the all-sync flag before the local tables are
            // cleared and the sync services start.
            SharedData.setLangCode(getActivity(),langCode);
            SharedData.setAllSync(getActivity(),true);
            String id = SharedData.getID(getActivity());
            // The local database name is the server database name with the user id appended:
            // database demo and id 2 give demo2. The remote call in GetLanguages uses the name
            // without the id.
            String databaseName = SharedData.getDatabaseName(getActivity()) + id;
            DbHelper handler = DbHelper.getInstance(getActivity(),databaseName);
            // Empties the five cached tables that the five services started below refill.
            handler.deleteProducts();
            handler.deleteCustomers();
            handler.deletePosCateg();
            handler.deleteProductCateg();
            handler.deleteTaxes();
            // getActivity() returns null once the fragment is detached, and the service starts and
            // back navigation below would then fail.
            if(getActivity() != null) {
                ProductSyncIntentService.startService(getActivity());
                CustomerSyncIntentService.startService(getActivity());
                getActivity().startService(new Intent(getActivity(), PosCategorySyncService.class));
                getActivity().startService(new Intent(getActivity(), ProductCategorySyncService.class));
                getActivity().startService(new Intent(getActivity(), AccountTaxSyncService.class));
                getActivity().onBackPressed();
            }
        };
        LanguageAdapter adapter = new LanguageAdapter(langList, listener,getActivity());
        rvDeviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDeviceList.setItemAnimator(new DefaultItemAnimator());
        rvDeviceList.setAdapter(adapter);
    }

    /**
     * Minimal adapter that shows only each language's name and forwards taps to the listener with
     * the row's adapter position.
     */
    static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.MyViewHolder>{
        private List<LanguageItem> languageList;
        private Context context;
        private RecyclerViewClickListener listener;

        LanguageAdapter(List<LanguageItem> languageList, RecyclerViewClickListener listener, Context context) {
            this.languageList = languageList;
            this.listener = listener;
            this.context  = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item_layout, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final LanguageItem langItem = languageList.get(position);

            holder.tvName.setText(langItem.name);
        }

        @Override
        public int getItemCount() {
            return languageList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView tvName;

            MyViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tvName);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's current place in the adapter, which is the
                // index showLanguages uses to find the tapped language.
                listener.onClick(view,getAdapterPosition());
            }
        }
    }

    /**
     * Runs the language query off the UI thread and also acts as its own XML-RPC callback. It
     * holds the fragment only through a weak reference, so a slow request does not keep a closed
     * screen alive. Each callback skips the UI work if the fragment has been collected.
     */
    private static class GetLanguages extends AsyncTask<Void,Void,Void> implements XMLRPCCallback {
        private WeakReference<LanguageFragment> reference;
        /**
         * Set to this, so search_read reports back to this same task object.
         */
        private XMLRPCCallback callback = this;

        public GetLanguages(LanguageFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LanguageFragment fragment = reference.get();
            if(fragment != null){
                String id = SharedData.getID(fragment.getActivity());
                String databaseName = SharedData.getDatabaseName(fragment.getActivity());
                String url = SharedData.getUrlUtility(fragment.getActivity());
                String password = SharedData.getPassword(fragment.getActivity());

                // Domain active = true. The outermost list holds the positional arguments, and its
                // only entry is the domain list.
                List condition = Arrays.asList(Arrays.asList(Arrays.asList("active","=",true)));
                HashMap<String, Object> params = new HashMap<>();
                // Requests only name and code, the two values each LanguageItem needs.
                params.put("fields", Arrays.asList("name","code"));

                // The result comes back through the callback methods below rather than as a return
                // value, which is why doInBackground returns null.
                new OdooUtility(url,"object").search_read(callback,databaseName,id,password,
                        "res.lang", condition,params);
            }

            return null;
        }

        @Override
        public void onResponse(long id, Object result) {
            // Prepares a Looper on the callback thread. The same thread quits it before calling
            // loop, so loop handles only messages already queued and then returns.
            Looper.prepare();
            LanguageFragment fragment = reference.get();
            if(fragment != null){
                // The reply is expected as an array of maps, one per language, each with name and
                // code keys. An empty array leaves the list already on screen unchanged.
                Object[] languages = (Object[]) result;
                if (languages.length > 0) {
                    final List<LanguageItem> langList = new ArrayList<>();
                    for (Object row : languages) {
                        Map language = (Map) row;

                        String name = OdooUtility.getString(language, "name");
                        String code = OdooUtility.getString(language, "code");

                        langList.add(new LanguageItem(name,code));
                    }

                    // The rows are built on the callback thread, but the RecyclerView may only be
                    // changed on the UI thread.
                    if(fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.showLanguages(langList);
                            }
                        });
                    }
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        /**
         * Both error callbacks show the same string resource on the UI thread; onServerError also
         * appends the server's message right after it.
         */
        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            LanguageFragment fragment = reference.get();
            if(fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.ErrorGettinglanguages), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            LanguageFragment fragment = reference.get();
            if(fragment != null && fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.ErrorGettinglanguages) + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }
}
