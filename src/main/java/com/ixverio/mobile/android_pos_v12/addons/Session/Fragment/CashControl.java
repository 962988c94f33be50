/*
 * Records a cash amount for a point-of-sale session, as either the opening or the closing balance,
 * depending on the operation argument. For a closing, it first reads the session's start,
 * transaction and end balances with search_read and shows them. Confirm starts three chained
 * XML-RPC steps, each an AsyncTask whose callback starts the next: open_cashbox on pos.session,
 * create on account.bank.statement.cashbox with one line for the entered amount, and validate on
 * that new record. The context returned by the first step is kept in contextMap and sent with the
 * third. Success or Cancel posts a Session.MessageEvent on the default EventBus and dismisses the
 * dialog.
 */
package com.ixverio.mobile.android_pos_v12.addons.Session.Fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CashControl extends DialogFragment implements View.OnClickListener {

    public final static String TAG = CashControl.class.getName();
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the arguments survive when
     * the fragment is recreated.
     */
    private static final String SESSION_ID = "session_id";
    private static final String CONFIG_ID = "config_id";
    private static final String OPERATION = "operation";

    /**
     * The view fields are filled by ButterKnife.bind in onCreateView, so they are null until the
     * view exists.
     */
    @BindView(R.id.edAmount)
    EditText edAmount;
    @BindView(R.id.tvClosingBalance)
    TextView tvClosingBalance;
    @BindView(R.id.tvTransaction)
    TextView tvTransaction;
    @BindView(R.id.tvOpeningBalance)
    TextView tvOpeningBalance;
    @BindView(R.id.linearClosingBalance)
    LinearLayout linearClosingBalance;

    /**
     * Taken from the arguments in onCreate; they stay 0 if no arguments were set.
     */
    private int mSessionId;
    private int mConfigId;
    /**
     * Only "opening", in any letter case, selects the opening path, and any other value takes the
     * closing path. It must be non-null, because onViewCreated and the tasks call equalsIgnoreCase
     * on it.
     */
    private String mOperation;
    /**
     * Null until OpenCashBox receives its reply, which replaces it with the "context" map from the
     * server. ValidateBalance then sends it back as the validate call's context.
     */
    private HashMap<String, Object> contextMap;

    /**
     * Android recreates fragments through a public no-argument constructor, so all inputs travel
     * in the arguments bundle that newInstance sets.
     */
    public CashControl() {

    }

    /**
     * This is the way to create the dialog, since it puts the session id, config id and operation
     * into the arguments bundle.
     */
    public static CashControl newInstance(int sessionId, int configId, String operation) {
        CashControl fragment = new CashControl();
        Bundle args = new Bundle();
        args.putInt(SESSION_ID, sessionId);
        args.putInt(CONFIG_ID, configId);
        args.putString(OPERATION, operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSessionId = getArguments().getInt(SESSION_ID);
            Log.d(TAG, "onCreate: session id " + mSessionId);
            mConfigId = getArguments().getInt(CONFIG_ID);
            mOperation = getArguments().getString(OPERATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cash_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // Opening hides the closing panel and skips the fetch. Any other operation shows the panel
        // and loads the current balances into it.
        if (mOperation.equalsIgnoreCase("opening")) {
            tvTitle.setText("Set Opening Balance");
            linearClosingBalance.setVisibility(View.GONE);
        } else {
            linearClosingBalance.setVisibility(View.VISIBLE);
            tvTitle.setText("Set Closing Balance");
            getClosingInfo();
        }
        // Both buttons go through onClick, which tells them apart by view id.
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    /**
     * Builds the positional argument [[["id", "=", sessionId]]], which is a list holding a domain
     * with one condition. It asks only for three fields through the "fields" keyword. For example,
     * session 7 gives [[["id","=",7]]].
     */
    private void getClosingInfo() {
        String URL = SharedData.getURL(getActivity());
        String DATABASE = SharedData.getDatabaseName(getActivity());
        String UID = SharedData.getID(getActivity());
        String PASSWORD = SharedData.getPassword(getActivity());
        String model = "pos.session";
        String param1 = "id";
        String param2 = "=";
        List<Object> propertyFilter = Arrays.asList(param1, param2, mSessionId);
        List<Object> filter = Arrays.asList(propertyFilter);
        List<Object> authpara = Arrays.asList(filter);
        List<String> fields = Arrays.asList("cash_register_balance_start", "cash_register_total_entry_encoding", "cash_register_balance_end");
        HashMap<String, Object> myHashMap = new HashMap<String, Object>();
        myHashMap.put("fields", fields);
        new OdooUtility(URL, "object").search_read(new XMLRPCCallback() {
            @Override
            public void onResponse(long id, Object result) {
                Object[] objects = (Object[]) result;
                Double openingBalance = 0.0, closingBalance = 0.0, transactionBalance = 0.0;
                // The id filter should match at most one record. If there are several, the last
                // one's values win, and with none all three stay 0.0.
                for (Object sessionObj : objects) {
                    HashMap map = (HashMap) sessionObj;
                    openingBalance = OdooUtility.getDouble(map, "cash_register_balance_start");
                    closingBalance = OdooUtility.getDouble(map, "cash_register_balance_end");
                    transactionBalance = OdooUtility.getDouble(map, "cash_register_total_entry_encoding");
                }
                final Double finalOpeningBalance = openingBalance;
                final Double finalClosingBalance = closingBalance;
                final Double finalTransactionBalance = transactionBalance;
                // The response arrives off the main thread, so the views are updated on the UI
                // thread; nothing is shown once the dialog has left its activity.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The pattern "00.00" gives at least two integer digits and exactly two
                        // decimals. For example, 5.5 shows as "05.50" and 123.456 as "123.46".
                        tvOpeningBalance.setText(new DecimalFormat("00.00").format(finalOpeningBalance));
                        tvClosingBalance.setText(new DecimalFormat("00.00").format(finalClosingBalance));
                        tvTransaction.setText(new DecimalFormat("00.00").format(finalTransactionBalance));
                    }
                });
            }

            @Override
            public void onError(long id, XMLRPCException error) {
                Looper.prepare();
                // On a transport failure, the user sees a toast and all three balances read
                // "00.00", so no stale figures remain on screen.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Error getting Session information.", Toast.LENGTH_SHORT).show();
                        tvClosingBalance.setText(new DecimalFormat("00.00").format(0.0));
                        tvOpeningBalance.setText(new DecimalFormat("00.00").format(0.0));
                        tvTransaction.setText(new DecimalFormat("00.00").format(0.0));
                    }
                });
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

            @Override
            public void onServerError(long id, XMLRPCServerException error) {
                Looper.prepare();
                // The same reset happens for a fault reported by the server.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Error getting Session information.", Toast.LENGTH_SHORT).show();
                        tvClosingBalance.setText(new DecimalFormat("00.00").format(0.0));
                        tvOpeningBalance.setText(new DecimalFormat("00.00").format(0.0));
                        tvTransaction.setText(new DecimalFormat("00.00").format(0.0));
                    }
                });
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }, DATABASE, UID, PASSWORD, model, authpara, myHashMap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Cancel always asks for the session to close, even in the opening mode, and then
                // dismisses without sending anything.
                Session.MessageEvent messageEvent = new Session.MessageEvent();
                messageEvent.setCloseSession(true);
                EventBus.getDefault().post(messageEvent);
                dismiss();
                break;

            case R.id.btnConfirm:
                // The chain starts only when the amount parses. Otherwise isValidated has already
                // shown a toast and nothing is sent.
                if (isValidated()) {
                    new OpenCashBox(this, mSessionId).execute();
                }
                break;
        }
    }

    /**
     * Step one calls pos.session.open_cashbox with context balance "start" or "end". The "context"
     * from the reply is kept on the fragment for step three. A weak reference is used, so if the
     * fragment is gone, or has left its activity, nothing is sent; the later steps do the same.
     */
    private static class OpenCashBox extends AsyncTask<Void, Void, Void> implements XMLRPCCallback {

        /**
         * The task itself is the callback, so the reply to its request lands in this object's
         * onResponse or error methods.
         */
        private XMLRPCCallback xmlrpcCallback = this;
        /**
         * The dialog is held weakly, so a pending request does not keep a dismissed fragment
         * alive. Each callback re-checks it before use.
         */
        private WeakReference<CashControl> reference;
        private Integer sessionId;

        public OpenCashBox(CashControl cashControl, Integer sessionId) {
            this.reference = new WeakReference<>(cashControl);
            this.sessionId = sessionId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                String UID = SharedData.getID(cashControl.getActivity());
                String PASSWORD = SharedData.getPassword(cashControl.getActivity());
                String DATABASE = SharedData.getDatabaseName(cashControl.getActivity());
                String URL = SharedData.getURL(cashControl.getActivity());

                String method = "open_cashbox";
                String model = "pos.session";

                // The call is open_cashbox([sessionId]) with the keyword context {"balance":
                // "start"} for an opening, or "end" otherwise.
                List<Object> authParams = new ArrayList<Object>();
                authParams.add(sessionId);
                HashMap<String, Object> contextMap = new HashMap<>();
                if (cashControl.mOperation.equalsIgnoreCase("opening")) {
                    contextMap.put("balance", "start");
                } else {
                    contextMap.put("balance", "end");
                }
                HashMap<String, Object> contextBalanceMap = new HashMap<>();
                contextBalanceMap.put("context", contextMap);
                new OdooUtility(URL, "object").execwithContext(xmlrpcCallback, DATABASE, UID, PASSWORD, model, method, authParams, contextBalanceMap);
            }
            return null;
        }

        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null) {
                // The reply must be a map. Its "context" entry is stored on the fragment, because
                // ValidateBalance reads it two steps later.
                HashMap newResult = (HashMap) result;
                cashControl.contextMap = new HashMap<>();
                cashControl.contextMap = (HashMap) newResult.get("context");
                // The amount is read from edAmount now, when the reply arrives, not when Confirm
                // was pressed.
                new SetBalance(cashControl, cashControl.getAmountVals()).execute();
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            // The error toast is posted to the UI thread, and only while the fragment is still
            // attached to an activity.
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "An Error occurred while validating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "Server Error occurred while validating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * This is step two. It creates one account.bank.statement.cashbox record from the map built by
     * getAmountVals, and hands the new id to ValidateBalance.
     */
    private static class SetBalance extends AsyncTask<Void, Void, Void> implements XMLRPCCallback {
        private XMLRPCCallback xmlrpcCallback = this;
        private WeakReference<CashControl> reference;
        private HashMap<String, Object> hashMap;

        public SetBalance(CashControl cashControl, HashMap<String, Object> amountVals) {
            this.reference = new WeakReference<>(cashControl);
            this.hashMap = amountVals;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                String UID = SharedData.getID(cashControl.getActivity());
                String PASSWORD = SharedData.getPassword(cashControl.getActivity());
                String DATABASE = SharedData.getDatabaseName(cashControl.getActivity());
                String URL = SharedData.getURL(cashControl.getActivity());
                String model = "account.bank.statement.cashbox";

                List<Object> authParams = new ArrayList<Object>();
                // The positional arguments are a single values map, so exactly one record is
                // created.
                authParams.add(hashMap);
                new OdooUtility(URL, "object").create(xmlrpcCallback, DATABASE, UID, PASSWORD, model, authParams);
            }
            return null;
        }

        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null) {
                // The reply is the new record's id. Only a positive id moves on to validation, so
                // any other reply ends the chain with no message.
                Integer cashBoxId = (Integer) result;
                if (cashBoxId.intValue() > 0) {
                    new ValidateBalance(cashControl, cashBoxId).execute();
                }
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "An Error occurred while creating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "Server Error occurred while creating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * This is step three. It calls validate on the new cashbox record, and on success tells
     * Session whether to close and dismisses the dialog.
     */
    private static class ValidateBalance extends AsyncTask<Void, Void, Void> implements XMLRPCCallback {

        private XMLRPCCallback xmlrpcCallback = this;
        private WeakReference<CashControl> reference;
        private Integer createdId;

        public ValidateBalance(CashControl cashControl, Integer createdId) {
            this.reference = new WeakReference<>(cashControl);
            this.createdId = createdId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                String UID = SharedData.getID(cashControl.getActivity());
                String PASSWORD = SharedData.getPassword(cashControl.getActivity());
                String DATABASE = SharedData.getDatabaseName(cashControl.getActivity());
                String URL = SharedData.getURL(cashControl.getActivity());

                String method = "validate";
                String model = "account.bank.statement.cashbox";

                List<Object> authParams = new ArrayList<Object>();
                authParams.add(createdId);
                HashMap<String, Object> contextMap = new HashMap<>();
                // The map stored from step one's reply is sent as the context keyword. If step one
                // never answered, it is still null here.
                contextMap.put("context", cashControl.contextMap);
                new OdooUtility(URL, "object").execwithContext(xmlrpcCallback, DATABASE, UID, PASSWORD, model, method, authParams, contextMap);
            }
            return null;
        }

        @Override
        public void onResponse(long id, Object result) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event is posted on the UI thread. An opening sends closeSession
                        // false and a closing sends true, matching the Cancel path only for
                        // closings.
                        Session.MessageEvent messageEvent = new Session.MessageEvent();
                        if (cashControl.mOperation.equalsIgnoreCase("opening")) {
                            messageEvent.setCloseSession(false);
                        } else {
                            messageEvent.setCloseSession(true);
                        }
                        EventBus.getDefault().post(messageEvent);
                        cashControl.dismiss();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "An Error occurred while validating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            CashControl cashControl = reference.get();
            if (cashControl != null && cashControl.getActivity() != null) {
                cashControl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(cashControl.getActivity(), "Server Error occurred while validating entry.please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window attributes are changed in onResume because the dialog window exists by then. The
        // window spans the full width, and its height follows the content.
        android.view.ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requestFeature has to run before content is set on the window, so the title bar is
        // removed here, while the dialog is being created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private boolean isValidated() {
        // The text must parse as a BigDecimal, as getAmountVals reads it once the cashbox is
        // opened; an empty text or a lone decimal point does not.
        try {
            new BigDecimal(edAmount.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds {"cashbox_lines_ids": [[0, false, line]]}, which uses the [0, false, values] command
     * form for one new related line. The line holds the whole amount as a single "coin" of that
     * value, with a count of 1. For example, "12.50" gives coin_value 12.5, number 1 and subtotal
     * 12.5. The text must parse, as isValidated checks; otherwise new BigDecimal throws
     * NumberFormatException.
     */
    private HashMap<String, Object> getAmountVals() {
        HashMap<String, Object> map = new HashMap<>();
        BigDecimal amount = new BigDecimal(edAmount.getText().toString());
        Log.d("<>check", "getAmountVals: amount is " + amount);
        List<Object> cashBoxList = new ArrayList<>();
        // These first two entries of the triple are the command code 0 and a false id, which is
        // the form the values map after them is read in.
        cashBoxList.add(0);
        cashBoxList.add(false);
        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("coin_value", amount.doubleValue());
        valueMap.put("number", 1);
        valueMap.put("subtotal", amount.doubleValue());
        cashBoxList.add(valueMap);
        List<Object> cashCallLineIds = new ArrayList<>();
        cashCallLineIds.add(cashBoxList);
        map.put("cashbox_lines_ids", cashCallLineIds);
        return map;
    }
}
