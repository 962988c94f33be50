package com.ixverio.mobile.android_pos_v12.addons.Session.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.data.OPosConfig;
import com.ixverio.mobile.android_pos_v12.data.OPosSession;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import java.util.List;

/**
 * Shows one row per POS config and sets its two buttons from the sessions in sessionList whose
 * config id matches that config. The button labels double as state, because the click handlers
 * decide what to do by reading the label text back.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.MyViewHolder> {

    private final static String STR_NEW_SESSION = "New Session";
    private final static String STR_RESUME_SESSION = "Resume Session";
    private final static String STR_OPEN_SESSION = "Open Session";
    private final static String STR_CLOSE_SESSION = "Close Session";
    private static final String STR_VALIDATE = "Validate Closing & Post Entries";
    private Integer user_ID;
    private Context context;
    private onSessionClick onSessionClick;
    private List<OPosConfig> configList;
    private List<OPosSession> sessionList;
    private OnCloseSession onCloseSession;
    private OnCreateSession onCreateSession;
    private OnOpenSession onOpenSession;
    private OnValidateSession onValidateSession;

    public SessionAdapter(List<OPosConfig> configList, List<OPosSession> sessionList, Context context, onSessionClick onSessionClick, OnCloseSession onCloseSession, OnCreateSession onCreateSession, OnOpenSession onOpenSession,OnValidateSession onValidateSession) {
        this.configList = configList;
        this.context = context;
        this.sessionList = sessionList;
        this.onSessionClick = onSessionClick;
        this.onCloseSession = onCloseSession;
        this.onCreateSession = onCreateSession;
        this.onOpenSession = onOpenSession;
        this.onValidateSession = onValidateSession;
        // The stored ID must be a numeric string, or parseInt throws NumberFormatException and the
        // adapter is never built.
        user_ID = Integer.parseInt(SharedData.getID(context));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Rows map one-to-one onto configList, so position is an index into it and sessionList is
        // scanned in full for every row.
        final OPosConfig configItems = configList.get(position);
        holder.tv_configName.setText(configItems.getName());

        // The row starts from the layout's state, as a recycled holder may carry another row's. Only
        // a session for this config with a recognised state changes the buttons.
        holder.tv_responsiblePerson.setText("");
        holder.btnConfigState.setText(STR_NEW_SESSION);
        holder.btnConfigState.setVisibility(View.VISIBLE);
        holder.btnCloseSession.setVisibility(View.GONE);
        for (OPosSession items : sessionList) {
            String sessionState = items.getState();
            int session_conID = items.getConfig_id();
            int config_id = configItems.getPos_con_id();
            int session_uid = items.getResponsible_id();
            /***
             * By using config.cashcontrol flag we need to check whether the configured pos has cashcontrol or not
             * If it has cash control, then opening_control and closing_control states can occur, so the Open and Validate buttons are shown based on the state
             * If the cash control is not enabled only the opened and closed states are considered, so Resume and New are enough
             */
            if (configItems.isCashControl()) {
                // If config has cashcontrol
                if (session_conID == config_id) {
                    if (sessionState.equalsIgnoreCase("opening_control") && session_uid == user_ID) {
                        // Session is in opening_control and belongs to the logged in user
                        holder.btnConfigState.setText(STR_OPEN_SESSION); // Open Session option will be displayed
                        holder.btnCloseSession.setVisibility(View.GONE);
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                        // Breaking here means the first matching session in opening_control,
                        // closing_control or opened decides the row.
                        break;
                    } else if (sessionState.equalsIgnoreCase("closing_control") && session_uid == user_ID) {
                        // Session is in closing_control and belongs to the logged in user
                        holder.btnConfigState.setVisibility(View.GONE); // Config button is going to be hidden
                        holder.btnCloseSession.setText(STR_VALIDATE);
                        holder.btnCloseSession.setVisibility(View.VISIBLE); // Close button will be shown, and the text is kept as Validate Closing & Post Entries
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                        break;
                    } else if (sessionState.equals("opened")) {
                        // If it is in opened state
                        if (session_uid == user_ID) {
                            // If it is from current logged in user, we can resume the session, but for other users just we are allowing only to create a new session
                            holder.btnConfigState.setText(STR_RESUME_SESSION); // Name will be changed to resume session
                            holder.btnCloseSession.setText(STR_CLOSE_SESSION);
                            holder.btnCloseSession.setVisibility(View.VISIBLE); // Close button will be visible to close the session
                        } else {
                            holder.btnCloseSession.setVisibility(View.GONE); // For other users close button will be invisible and for every user Config button is accessable
                            holder.btnConfigState.setText(STR_NEW_SESSION); // Name will be changed to New Session
                        }
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                        break;
                    } else if (sessionState.equals("closed")) {
                        // On closed state of the session we can open the new session to all the users
                        holder.btnConfigState.setText(STR_NEW_SESSION);
                        holder.btnCloseSession.setVisibility(View.GONE); // Close button will be invisible when the session is closed
                        // A closed session does not break the loop, so a later opened or
                        // control-state session for the same config still overrides it.
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                    }
                }
            } else {
                // If config has not cashcontrol, then no need to consider openingcontrol, and closing control from the status
                if (session_conID == config_id) {
                    if (sessionState.equals("opened")) {
                        // For the opened session
                        if (session_uid == user_ID) {
                            // If it is from current logged in user, we can resume the session, but for other users just we are allowing only to create a new session
                            holder.btnConfigState.setText(STR_RESUME_SESSION); // Name will be changed to resume session
                            holder.btnCloseSession.setText(STR_CLOSE_SESSION);
                            holder.btnCloseSession.setVisibility(View.VISIBLE); // Close button will be visible to close the session
                        } else {
                            holder.btnCloseSession.setVisibility(View.GONE); // For other users close button will be invisible and for every user Config button is accessable
                            holder.btnConfigState.setText(STR_NEW_SESSION); // Name will be changed to New Session
                        }
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                        // The first opened session for this config ends the scan, as in the
                        // cash-control branch.
                        break;
                    } else if (sessionState.equals("closed")) {
                        // For the closed session
                        holder.btnConfigState.setText(STR_NEW_SESSION);
                        holder.btnCloseSession.setVisibility(View.GONE); // Close button will be invisible when the session is closed
                        holder.tv_responsiblePerson.setText(items.getResponsible_name());
                    }
                }
            }
        }

        /**
         * OnClickListener for button selection
         */
        holder.btnConfigState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch is by exact label text. Changing one of the STR_ constants changes both
                // the display and the match, but any other text falls through and does nothing.
                String btnText = holder.btnConfigState.getText().toString();

                switch (btnText)
                {
                    case STR_NEW_SESSION: // New Session
                        boolean isAvailable = false;

                        // The scan finds whether this user already holds an opened session on this
                        // config. If so, an error toast is shown instead of creating a second
                        // session.
                        for (OPosSession sessionItems : sessionList) {
                            if (sessionItems.getState().equals("opened")) {
                                // The user already has an opened session on this config
                                if (sessionItems.getResponsible_id().equals(user_ID) && sessionItems.getConfig_id().equals(configItems.getPos_con_id())) {
                                    isAvailable = true;
                                }
                            }
                        }
                        if (isAvailable) {
                            Toast.makeText(context, context.getString(R.string.session_error), Toast.LENGTH_SHORT).show();
                        } else {
                            // The cash-control flag is passed along so the callback can pick the
                            // matching flow.
                            onCreateSession.createSession(configItems.getPos_con_id(), configItems.isCashControl());
                        }
                        break;

                    case STR_RESUME_SESSION: // Resume Session
                        for (OPosSession sessionItems : sessionList) {
                            String user_id = String.valueOf(sessionItems.getResponsible_id());
                            // Ids are compared as strings. A null responsible id becomes "null"
                            // and never matches the parsed numeric user ID.
                            if ((String.valueOf(user_ID)).equals(user_id)) {
                                if (sessionItems.getState().equalsIgnoreCase("opened") && sessionItems.getConfig_id().equals(configItems.getPos_con_id())) {
                                    // The config, session id and session name are stored before
                                    // performOperation, so the callback can read them from
                                    // SharedData.
                                    SharedData.setConfigId(context, sessionItems.getConfig_id());
                                    SharedData.setSessionId(context, sessionItems.getSession_id());
                                    SharedData.setSessionName(context, sessionItems.getSessionName());
                                    onSessionClick.performOperation();
                                    // This stops at the first opened session of this user on this
                                    // config found in sessionList.
                                    break;
                                }
                            }
                        }
                        break;

                    case STR_OPEN_SESSION: // Open Session button is shown for a cashcontrol config whose session is in opening_control state
                        for (OPosSession sessionItems : sessionList) {
                            String user_id = String.valueOf(sessionItems.getResponsible_id());
                            if ((String.valueOf(user_ID)).equals(user_id)) {
                                if (sessionItems.getState().equalsIgnoreCase("opening_control") && sessionItems.getConfig_id().equals(configItems.getPos_con_id())) {
                                    // Only the first opening_control session of this user on this
                                    // config is handed to the callback.
                                    onOpenSession.openSession(sessionItems.getSession_id(), sessionItems.getSessionName(), sessionItems.getConfig_id());
                                    break;
                                }
                            }
                        }
                        break;
                }
            }
        });

        /**
         * OnClickListener to close the session
         */
        holder.btnCloseSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either validates or closes, depending on the label set while
                // binding. STR_VALIDATE is set only for a closing_control session of the current
                // user.
                if (holder.btnCloseSession.getText().toString().equalsIgnoreCase(STR_VALIDATE)) {
                    /**
                     * Validates the session that is in closing_control state
                     */
                    onValidateSession.ValidateSession();
                } else {
                    /**
                     * Closes the opened session of this config through the callback
                     */
                    onCloseSession.CloseSession(configItems.getPos_con_id(), configItems.isCashControl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return configList.size();
    }

    /**
     * These callbacks are supplied by the owner of the adapter. The adapter only decides which one
     * to call and with what arguments.
     */
    public interface onSessionClick {
        void performOperation();
    }

    public interface OnCloseSession {
        void CloseSession(int config_id, boolean isCashControl);
    }

    public interface OnCreateSession {
        void createSession(int config_id, boolean isCashControl);
    }

    public interface OnOpenSession {
        void openSession(int sessionId, String sessionName, int config_id);
    }

    public interface OnValidateSession {
        void ValidateSession();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_responsiblePerson;
        TextView tv_configName;
        Button btnConfigState;
        Button btnCloseSession;

        MyViewHolder(View view) {
            super(view);
            tv_responsiblePerson = (TextView) view.findViewById(R.id.tv_responsiblePerson);
            tv_configName = (TextView) view.findViewById(R.id.tv_configName);
            btnConfigState = (Button) view.findViewById(R.id.btnConfigState);
            btnCloseSession = (Button) view.findViewById(R.id.btnCloseSession);
        }
    }
}
