/*
 * A dialog that lists payment journals and reports the one the user taps to its host activity,
 * which must implement OnFragmentInteractionListener. Once its view exists, GetJournalIds reads
 * the journal ids for the current config from the local database. If any are found, GetJournalData
 * loads their items and setSpJournals fills the list; otherwise a toast shows and the dialog
 * closes. A tap on a journal with a positive id starts GetStatementId, which looks up the
 * statement for that journal in the current session, passes it to the host and closes the dialog.
 * Each task holds the fragment only through a weak reference and checks it before use.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.payment.Adapter.Payment_Method_Adapter;
import com.ixverio.mobile.android_pos_v12.addons.payment.items.AccountJournalItems;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Fr_Payment_Method extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private ListView lvPayment;

    /**
     * Values go into the argument bundle so the framework can hand them back when it re-creates
     * the fragment.
     */
    public static Fr_Payment_Method newInstance(String strParam1, String strParam2) {
        Fr_Payment_Method fragment = new Fr_Payment_Method();
        Bundle arrParam = new Bundle();
        arrParam.putString(ARG_PARAM1, strParam1);
        arrParam.putString(ARG_PARAM2, strParam2);
        fragment.setArguments(arrParam);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The title bar must be turned off before content is set into the dialog, which here
        // happens later, when the fragment's view is added.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_method, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvPayment = view.findViewById(R.id.lvPayment);
        // The list view is found before the task chain starts because setSpJournals, at its end,
        // fills it.
        new GetJournalIds(Fr_Payment_Method.this).execute();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail with
        // this exception.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so a GetStatementId finishing after detach finds no listener and reports
        // nothing.
        mListener = null;
    }

    /**
     * Each journal named "cash", in any case, goes to index 0, so with several the last one leads:
     * [Bank, Cash, CASH] becomes [CASH, Cash, Bank].
     */
    private void setSpJournals(List<AccountJournalItems> accountJournalItems) {
        // Put cash to top of list
        final List<AccountJournalItems> itemsList = new ArrayList<>();
        for (AccountJournalItems accountJournalItem : accountJournalItems) {
            if (accountJournalItem.getName().equalsIgnoreCase("cash")) {
                itemsList.add(0, accountJournalItem);
            } else {
                itemsList.add(accountJournalItem);
            }
        }

        Payment_Method_Adapter adapter = new Payment_Method_Adapter(getActivity(), itemsList);
        lvPayment.setAdapter(adapter);

        lvPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap position indexes the reordered list the adapter shows; journals with an
                // id of 0 or less start nothing.
                if (itemsList.get(i).getId() > 0) {
                    // The journal id goes both to the constructor, for the report, and to execute,
                    // where the background step uses it for the lookup.
                    new GetStatementId(Fr_Payment_Method.this, itemsList.get(i).getId()
                            , itemsList.get(i).getName(), itemsList.get(i).getAccountId())
                            .execute(itemsList.get(i).getId());
                }
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Integer statementId, int journalId, String journalName, int accountId);
    }

    /**
     * First task of the chain: it reads the journal ids for this config and hands them to
     * GetJournalData.
     */
    private static class GetJournalIds extends AsyncTask<Void, Void, List<String>> {
        private WeakReference<Fr_Payment_Method> reference;
        private DbHelper dbHelper;

        GetJournalIds(Fr_Payment_Method fr_payment_method) {
            reference = new WeakReference<>(fr_payment_method);
        }

        @Override
        protected List<String> doInBackground(Void... aVoid) {
            Fr_Payment_Method fr_payment_method = reference.get();
            List<String> journalIds = new ArrayList<>();
            if (fr_payment_method != null) {
                String uid = SharedData.getID(fr_payment_method.getActivity());
                String databaseName = SharedData.getDatabaseName(fr_payment_method.getActivity());
                // Each user's local database is named by the database name followed by the uid,
                // for example "pos" and "5" give "pos5".
                String DB_NAME = databaseName + uid;
                int configId = SharedData.getConfigId(fr_payment_method.getActivity());
                dbHelper = DbHelper.getInstance(fr_payment_method.getActivity(), DB_NAME);
                journalIds = dbHelper.getJournalIds(configId);
            }
            return journalIds;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            Fr_Payment_Method fragment = reference.get();
            if (fragment != null) {
                // A null or empty id list ends the dialog with a prompt to sync instead of showing
                // an empty list.
                if (strings != null && !strings.isEmpty()) {
                    new GetJournalData(fragment, strings).execute();
                } else {
                    Toast.makeText(fragment.getActivity()
                            , "No Journals found. Please sync data."
                            , Toast.LENGTH_SHORT).show();
                    fragment.dismiss();
                }
            }
        }
    }


    /**
     * Second task: it turns the journal ids into journal items from the same local database and
     * passes them to setSpJournals.
     */
    private static class GetJournalData extends AsyncTask<Void, Void, List<AccountJournalItems>> {
        private WeakReference<Fr_Payment_Method> reference;
        private DbHelper dbHelper;
        private List<String> journalIds;

        GetJournalData(Fr_Payment_Method fr_payment_method, List<String> journalIds) {
            reference = new WeakReference<>(fr_payment_method);
            this.journalIds = journalIds;
        }

        @SafeVarargs
        @Override
        protected final List<AccountJournalItems> doInBackground(Void... aVoid) {

            List<AccountJournalItems> accountJournalItems = new ArrayList<>();
            Fr_Payment_Method fr_payment_method = reference.get();

            if (fr_payment_method != null) {
                String uid = SharedData.getID(fr_payment_method.getActivity());
                String databaseName = SharedData.getDatabaseName(fr_payment_method.getActivity());
                String DB_NAME = databaseName + uid;
                dbHelper = DbHelper.getInstance(fr_payment_method.getActivity(), DB_NAME);
                // If the fragment is gone, the empty list made above is returned, and
                // onPostExecute then does nothing.
                accountJournalItems = dbHelper.getAccountJournals(journalIds);
            }
            return accountJournalItems;

        }

        @Override
        protected void onPostExecute(List<AccountJournalItems> journals) {
            super.onPostExecute(journals);
            Fr_Payment_Method fragment = reference.get();
            if (fragment != null) {
                fragment.setSpJournals(journals);
            }
        }
    }

    /**
     * Last task: it finds the statement id for the tapped journal in the current session and
     * reports it with the journal's id, name and account id.
     */
    private static class GetStatementId extends AsyncTask<Integer, Void, Integer> {

        private WeakReference<Fr_Payment_Method> reference;
        private String journalName;
        private int accountId, journalId;

        GetStatementId(Fr_Payment_Method fr_payment_method, int journalId, String journalName, int accountId) {
            reference = new WeakReference<>(fr_payment_method);
            this.journalName = journalName;
            this.accountId = accountId;
            this.journalId = journalId;
            Log.d("<>check", "GetStatementId: called ");
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Fr_Payment_Method fr_payment_method = reference.get();
            if (fr_payment_method != null && fr_payment_method.getActivity() != null) {
                String uid = SharedData.getID(fr_payment_method.getActivity());
                String databaseName = SharedData.getDatabaseName(fr_payment_method.getActivity());
                // The session id is turned into text to match the string form of the journal id
                // passed to the lookup.
                String sessionId = String.valueOf(SharedData.getSessionId(fr_payment_method.getActivity()));
                String DB_NAME = databaseName + uid;
                DbHelper dbHelper = DbHelper.getInstance(fr_payment_method.getActivity(), DB_NAME);
                return dbHelper.GetStatementId(String.valueOf(integers[0]), sessionId);
            }
            // 0 is returned when the fragment is gone or has left its activity. onPostExecute then
            // reports nothing if it is still so.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer statementId) {
            super.onPostExecute(statementId);
            Fr_Payment_Method fragment = reference.get();
            // A dialog already closed, by an earlier tap or by the user, has no host to tell.
            if (fragment != null && fragment.mListener != null) {
                fragment.mListener.onFragmentInteraction(statementId, journalId, journalName, accountId);
                // Closing right after reporting makes one tap both choose the journal and end the
                // dialog.
                fragment.dismiss();
            }
        }
    }
}
