package com.ixverio.mobile.android_pos_v12.addons.Session.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.Session.Adapter.SessionAdapter;
import com.ixverio.mobile.android_pos_v12.addons.orders.Fragment.Order;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountBankStatementSyncService;
import com.ixverio.mobile.android_pos_v12.data.OPosConfig;
import com.ixverio.mobile.android_pos_v12.data.OPosSession;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;

/**
 * The POS sessions screen: one row per pos.config with its sessions, read from the server. The
 * row's buttons create, open (through CashControl's opening balance), resume, close and validate
 * the current user's session with pos.session's own methods, then the list is read again.
 * CashControl reports the end of its dialog with a MessageEvent.
 */
public class Session extends Fragment implements SessionAdapter.onSessionClick, SessionAdapter.OnCloseSession,
        SessionAdapter.OnCreateSession, SessionAdapter.OnOpenSession, SessionAdapter.OnValidateSession {

    private static final String OPENING = "opening";
    private static final String CLOSING = "closing";

    private RecyclerView rvSession;
    private List<OPosConfig> configList = new ArrayList<>();
    private List<OPosSession> sessionList = new ArrayList<>();
    /**
     * The session whose opening balance CashControl is setting; it is opened once that is done.
     */
    private int mOpeningSessionId;

    public Session() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvSession = view.findViewById(R.id.rvSession);
        rvSession.setLayoutManager(new LinearLayoutManager(getActivity()));
        getSessions();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads the configs, then every session, and shows them in a new adapter, so each row's
     * buttons start from the layout's labels.
     */
    private void getSessions() {
        Map<String, Object> configFields = new HashMap<>();
        configFields.put("fields", asList("id", "name", "journal_ids", "cash_control", "write_date"));
        client().search_read(new SessionCallback() {
            @Override
            void onResult(Object result) {
                final List<OPosConfig> configs = new ArrayList<>();
                for (Object row : (Object[]) result) {
                    OPosConfig config = new OPosConfig();
                    config.setData((Map<String, Object>) row);
                    config.setCashControl(OdooUtility.getBoolean((Map) row, "cash_control"));
                    configs.add(config);
                }
                Map<String, Object> sessionFields = new HashMap<>();
                sessionFields.put("fields", asList("id", "name", "config_id", "user_id", "state"));
                client().search_read(new SessionCallback() {
                    @Override
                    void onResult(Object result) {
                        List<OPosSession> sessions = new ArrayList<>();
                        for (Object row : (Object[]) result) {
                            OPosSession session = new OPosSession();
                            session.setData((Map<String, Object>) row);
                            sessions.add(session);
                        }
                        configList = configs;
                        sessionList = sessions;
                        rvSession.setAdapter(new SessionAdapter(configList, sessionList, getActivity(), Session.this,
                                Session.this, Session.this, Session.this, Session.this));
                    }
                }, database(), uid(), password(), "pos.session", new ArrayList<>(), sessionFields);
            }
        }, database(), uid(), password(), "pos.config", new ArrayList<>(), configFields);
    }

    /**
     * Creates this user's session on the config. With cash control it starts in opening control,
     * so its opening balance is asked for at once; without, it is already opened.
     */
    @Override
    public void createSession(final int config_id, final boolean isCashControl) {
        Map<String, Object> values = new HashMap<>();
        values.put("config_id", config_id);
        client().create(new SessionCallback() {
            @Override
            void onResult(Object result) {
                if (isCashControl) {
                    openSession((Integer) result, null, config_id);
                } else {
                    getSessions();
                }
            }
        }, database(), uid(), password(), "pos.session", asList(values));
    }

    /**
     * Asks for the opening balance of a session in opening control.
     */
    @Override
    public void openSession(int sessionId, String sessionName, int config_id) {
        mOpeningSessionId = sessionId;
        CashControl.newInstance(sessionId, config_id, OPENING).show(getChildFragmentManager(), CashControl.TAG);
    }

    /**
     * The adapter has stored the resumed session in SharedData; the Orders screen works on it.
     * Its bank statements are synced as at sign-in, so its payments find their statement.
     */
    @Override
    public void performOperation() {
        AccountBankStatementSyncService.startService(getActivity(), false);
        getFragmentManager().beginTransaction()
                .replace(getId(), new Order())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Puts this user's opened session on the config into closing control. With cash control the
     * counted closing balance is asked for next; without, the server closes it at once.
     */
    @Override
    public void CloseSession(final int config_id, final boolean isCashControl) {
        final int sessionId = findUserSession(config_id, "opened");
        callSession("action_pos_session_closing_control", sessionId, new Runnable() {
            @Override
            public void run() {
                if (isCashControl) {
                    CashControl.newInstance(sessionId, config_id, CLOSING).show(getChildFragmentManager(), CashControl.TAG);
                } else {
                    getSessions();
                }
            }
        });
    }

    /**
     * Validates this user's session in closing control and posts its entries, which closes it.
     */
    @Override
    public void ValidateSession() {
        callSession("action_pos_session_validate", findUserSession(null, "closing_control"), new Runnable() {
            @Override
            public void run() {
                getSessions();
            }
        });
    }

    /**
     * CashControl is done: after an opening balance the session is opened; after a closing
     * balance, or a cancel, the list is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.isCloseSession()) {
            getSessions();
        } else {
            callSession("action_pos_session_open", mOpeningSessionId, new Runnable() {
                @Override
                public void run() {
                    getSessions();
                }
            });
        }
    }

    /**
     * The id of the current user's first session in this state, on this config (any config for
     * null); 0 if there is none.
     */
    private int findUserSession(Integer configId, String state) {
        int userId = Integer.parseInt(uid());
        for (OPosSession session : sessionList) {
            if (session.getResponsible_id() == userId && session.getState().equals(state)
                    && (configId == null || configId.equals(session.getConfig_id()))) {
                return session.getSession_id();
            }
        }
        return 0;
    }

    /**
     * Calls a pos.session method on one session, then runs next on the UI thread.
     */
    private void callSession(String method, int sessionId, final Runnable next) {
        client().exec(new SessionCallback() {
            @Override
            void onResult(Object result) {
                next.run();
            }
        }, database(), uid(), password(), "pos.session", method, asList(asList(sessionId)));
    }

    private OdooUtility client() {
        return new OdooUtility(SharedData.getURL(getActivity()), "object");
    }

    private String database() {
        return SharedData.getDatabaseName(getActivity());
    }

    private String uid() {
        return SharedData.getID(getActivity());
    }

    private String password() {
        return SharedData.getPassword(getActivity());
    }

    /**
     * Hands a server answer to onResult on the UI thread, and shows a failure's message instead.
     * Nothing happens once the screen has left its activity.
     */
    private abstract class SessionCallback implements XMLRPCCallback {

        abstract void onResult(Object result);

        @Override
        public void onResponse(long id, final Object result) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have left its activity while this waited its turn.
                        if (getActivity() != null) {
                            onResult(result);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(long id, XMLRPCException error) {
            showError(error.getMessage());
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            showError(error.getMessage());
        }

        private void showError(final String message) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted by CashControl when its dialog ends: closeSession is false after an opening balance
     * was set, true after a closing balance or a cancel.
     */
    public static class MessageEvent {

        private boolean closeSession;

        public boolean isCloseSession() {
            return closeSession;
        }

        public void setCloseSession(boolean closeSession) {
            this.closeSession = closeSession;
        }
    }
}
