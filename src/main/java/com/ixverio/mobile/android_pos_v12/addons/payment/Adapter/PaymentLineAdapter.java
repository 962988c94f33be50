/*
 * A RecyclerView adapter that shows one payment row per entry in the amount list, each with an
 * amount field and a spinner of payment mode names. Edits to a row's amount are sent to
 * amountDataTransfer as a position-to-amount map. Picking any spinner entry but the first looks up
 * that name's journal id and starts a getStatementId task. That task asks the server, through an
 * XML-RPC search_read, for bank statements of the journal. The journal and statement ids, keyed by
 * the same row position, then go to journalDataTransferInterface.
 */
package com.ixverio.mobile.android_pos_v12.addons.payment.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.appconstant.AmountDataTransferInterface;
import com.ixverio.mobile.android_pos_v12.appconstant.JournalDataTransferInterface;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentLineAdapter extends RecyclerView.Adapter<PaymentLineAdapter.MyViewHolder> {

    private AmountDataTransferInterface amountDataTransfer;
    private JournalDataTransferInterface journalDataTransferInterface;
    /**
     * Names shown in every row's spinner; the entry at index 0 is never sent for lookup.
     */
    private List<String> paymentModeString;
    /**
     * Maps a displayed name to its journal id; a name absent from it gives a null id, and that
     * null goes into the server query as is.
     */
    private HashMap<String, Integer> paymentModeHashMap;
    private Context context;

    /**
     * Its size sets the row count and each element is a row's starting text; the adapter never
     * writes edited amounts back into it.
     */
    private List<Double> amountList;

    /**
     * Only references are stored, so later changes the caller makes to these lists and maps show
     * on the next bind or count.
     */
    public PaymentLineAdapter(Context applicationContext, List<Double> amountList
            , List<String> nameList, HashMap<String, Integer> paymentModeHashMap
            , AmountDataTransferInterface amountDataTransfer
            , JournalDataTransferInterface journalDataTransferInterface) {
        this.context = applicationContext;
        this.amountList = amountList;
        this.paymentModeString = nameList;
        this.paymentModeHashMap = paymentModeHashMap;
        this.amountDataTransfer = amountDataTransfer;
        this.journalDataTransferInterface = journalDataTransferInterface;
    }

    @Override
    public PaymentLineAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_list_items, parent, false);
        return new PaymentLineAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A fresh adapter over the same shared name list is built at every bind.
        ArrayAdapter<String> paymentModeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_selected_for_payments, paymentModeString);
        holder.spPaymentMathod.setAdapter(paymentModeAdapter);


        // The watcher of the holder's earlier bind goes first, so no amount is reported under
        // another row's position. The text is set before this bind adds its watcher, so this
        // bind's watcher does not report the initial amount.
        holder.editText.removeTextChangedListener(holder.amountWatcher);
        // String.valueOf on a Double shows, for example, 20.0 for twenty and 15.5 for fifteen and
        // a half.
        holder.editText.setText(String.valueOf(amountList.get(position)));

        holder.editText.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                // Empty text, such as after the focus handler clears the field, is not reported, nor
                // is text that is no number yet, such as a lone decimal point. The receiver keeps
                // the last reported amount for the row. Each report is a single-entry map of
                // position to amount, for example {2=15.5}.
                if (value.length() > 0) {
                    HashMap<Integer, Double> amount = new HashMap<>();
                    try {
                        // Partial input such as "." or "-" makes Double.valueOf throw, and the
                        // return skips the report.
                        amount.put(position, Double.valueOf(value.toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    amountDataTransfer.setValues(amount);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Gaining focus wipes the field so a new amount can be typed; losing focus does nothing,
        // so a field left empty stays empty on screen.
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    holder.editText.setText("");
                }
            }
        });

        // The position used below is the one captured by this bind, so a report always names the
        // row as it was when last bound.
        holder.spPaymentMathod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection events with the first entry selected send nothing to the server.
                if (holder.spPaymentMathod.getSelectedItemPosition() != 0) {
                    Integer journalId = paymentModeHashMap.get(holder.spPaymentMathod.getSelectedItem().toString());
                    HashMap<Integer, Integer> journalIdMap = new HashMap<>();
                    journalIdMap.put(position, journalId);
                    // Each selection starts its own task with its own maps, so every report holds
                    // a single pair, for example journals {1=7} and statements {1=the found id}.
                    new getStatementId(journalId, journalIdMap, position).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return amountList.size();
    }

    /**
     * amountWatcher keeps the watcher added by the latest bind so the next bind can remove it
     * before adding its own.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private EditText editText;
        private Spinner spPaymentMathod;
        private TextWatcher amountWatcher;

        MyViewHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.edPaymentAmount);
            spPaymentMathod = itemView.findViewById(R.id.spPaymentMathod);
        }

    }

    /**
     * The background step only sends the request; the answer arrives through the three
     * XMLRPCCallback methods, and onPostExecute is not overridden, so nothing more runs when
     * doInBackground returns.
     */
    private class getStatementId extends AsyncTask<Void, Void, Void> implements XMLRPCCallback {
        private long requestId;
        private Integer journalId;
        private Integer position;
        /**
         * The task passes itself as the callback, so the answer lands in this object's onResponse,
         * onError or onServerError.
         */
        private XMLRPCCallback callback = this;
        private HashMap<Integer, Integer> statementIdMap = new HashMap<>();
        private HashMap<Integer, Integer> journalMap;

        getStatementId(Integer journalId, HashMap<Integer, Integer> journalMap, Integer position) {
            this.journalId = journalId;
            this.position = position;
            this.journalMap = journalMap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The filter is nested three deep: the argument list, the domain list, then the
                // single condition journal_id = journalId.
                List<List<?>> args = Arrays.asList(
                        Arrays.asList(Arrays.asList("journal_id", "=", journalId))
                );
                // Only the id field of each matching statement is asked for; the anonymous
                // subclass fills the map in its initializer.
                final HashMap option = new HashMap() {
                    {
                        put("fields", Arrays.asList("id"));
                    }
                };

                String uid = SharedData.getID(context);
                String databaseName = SharedData.getDatabaseName(context);
                String password = SharedData.getPassword(context);
                OdooUtility odoo = new OdooUtility(SharedData.getURL(context), "object");
                // The request id is kept so onResponse can ignore answers to other requests; any
                // exception above is swallowed and the task reports nothing.
                requestId = odoo.search_read(callback, databaseName, uid, password, "account.bank.statement", args,  option);

            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        public void onResponse(long id, Object result) {
            // A looper is prepared on the callback's thread for the body, and quitSafely before
            // loop makes loop return at once, so the thread is not held.
            Looper.prepare();

            if (id == requestId) {
                Object[] responseObjects = (Object[]) result;
                List<OBankStatementId> bankStatementIds = new ArrayList<>();
                // An empty result reports nothing, so the row gets no statement id.
                if (responseObjects.length > 0) {
                    for (Object temp : responseObjects) {
                        Map mapData = (Map) temp;
                        OBankStatementId bankStatementId = new OBankStatementId();
                        bankStatementId.setData(mapData);
                        bankStatementIds.add(bankStatementId);
                    }

                    // Only the first record's id is used: records [{id=12}, {id=9}] give
                    // {position=12}, in the order the server returns them.
                    statementIdMap.put(position, bankStatementIds.get(0).getId());
                    journalDataTransferInterface.setJournalValues(journalMap, statementIdMap);
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }


}
