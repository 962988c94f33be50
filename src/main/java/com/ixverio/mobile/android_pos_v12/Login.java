/*
 * Login screen that connects to a server URL, lists its databases, authenticates the user and
 * saves the session before opening the Dashboard. The flow runs in steps: connectToServer confirms
 * the server and loads databases into the spinner, loginUser validates the form, and doLogin
 * authenticates. The getUserInfo task then fetches the avatar and currency, setUserInfo stores
 * everything in SharedData, and AccountCreator registers the device account. The activity fields
 * carry state from one step's callback to the next, so the steps must run in this order. On start,
 * a stored login with at least one account skips the form and goes straight to the Dashboard.
 */
package com.ixverio.mobile.android_pos_v12;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.addons.intentservice.GetCompanyInfo;
import com.ixverio.mobile.android_pos_v12.addons.intentservice.GetUserCurrency;
import com.ixverio.mobile.android_pos_v12.addons.intentservice.GetUserInfo;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountBankStatementSyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.AccountJournalSyncService;
import com.ixverio.mobile.android_pos_v12.addons.service.Intent_PosConfigSync;
import com.ixverio.mobile.android_pos_v12.appconstant.OConstants;
import com.ixverio.mobile.android_pos_v12.helpers.UtilityCommon;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.OUser;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.OdooUserLoginSelectorDialog;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.auth.OdooAccountManager;
import com.ixverio.mobile.android_pos_v12.odooconstant.M2OField;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;
import com.ixverio.mobile.android_pos_v12.odooutility.OdooUtility;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import oogbox.api.odoo.OdooClient;
import oogbox.api.odoo.OdooUser;
import oogbox.api.odoo.client.AuthError;
import oogbox.api.odoo.client.OdooVersion;
import oogbox.api.odoo.client.helper.OdooErrorException;
import oogbox.api.odoo.client.helper.data.OdooResult;
import oogbox.api.odoo.client.listeners.AuthenticateListener;
import oogbox.api.odoo.client.listeners.IOdooResponse;
import oogbox.api.odoo.client.listeners.OdooConnectListener;
import oogbox.api.odoo.client.listeners.OdooErrorListener;

public class Login extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener, OdooUserLoginSelectorDialog.IUserLoginSelectListener {

    private static final String TAG = "<>Login";
    private OdooClient client;
    /**
     * Set when the launching intent asks for a new account rather than a normal login.
     */
    private Boolean mCreateAccountRequest = false;
    /**
     * Turns true only in the connect callback. loginUser reads it to choose between logging in and
     * connecting first.
     */
    private Boolean mConnectedToServer = false;
    /**
     * Set when loginUser has to connect before it can log in. While it is true, a URL focus change
     * shows the progress view instead of the form.
     */
    private Boolean mAutoLogin = false;
    /**
     * True when a caller launched this screen for a result. On success the new account name is
     * returned to that caller instead of opening the Dashboard.
     */
    private Boolean mRequestedForAccount = false;

    /**
     * Filled from the authenticate callback and the user search, then read by setUserInfo. Id and
     * Partner_id hold numbers as text and are parsed back with Integer.valueOf.
     */
    private String Id = "", Name = "", TimeZone = "", image ="", Partner_id = "", currency_id = "";
    private EditText edtSelfHosted, edtUsername, edtPassword;

    int companyId = 0;
    private Spinner databaseSpinner = null;
    /**
     * Backs the spinner adapter. After showDatabases runs, index 0 holds the "select database"
     * prompt and real names start at index 1.
     */
    private List<String> databases = new ArrayList<>();
    /**
     * Session id kept from the authenticate callback so setUserInfo can store it again.
     */
    private String mSessionId = "";

    //User Visible Components
    private TextView mLoginProcessStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Setting the result to cancelled first means backing out of the screen reports a cancel
        // unless AccountCreator later sets RESULT_OK.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("create_new_account")) {
            mCreateAccountRequest = true;
            if (extras.containsKey("key_account_request")) {
                mRequestedForAccount = true;
                setResult(RESULT_CANCELED);
            }
        }

        init();

        // Skipping this for create-account requests keeps a saved login from jumping past the form
        // the caller wants to show.
        if (!mCreateAccountRequest) {
            boolean hasLogging = SharedData.getHasLogging(Login.this);
            List<OUser> accounts = OdooAccountManager.getAllAccounts(this);
            // Both a stored logged-in flag and at least one device account are needed to go
            // straight on. Otherwise, if init prefilled a URL, initUrlTesting tries to connect to
            // it.
            if (hasLogging && (accounts.size() > 0)) {
                getStartedActivity();
            } else {
                initUrlTesting();
            }
        }
    }

    private void init() {
        mLoginProcessStatus = (TextView) findViewById(R.id.login_process_status);
        findViewById(R.id.next).setOnClickListener(this);
        edtSelfHosted = (EditText)findViewById(R.id.actSelfHostedURL);
        edtUsername = (EditText)findViewById(R.id.actUserName);
        edtPassword = (EditText)findViewById(R.id.edtPassword);
        edtSelfHosted.setOnFocusChangeListener(this);

        String serverUrl = SharedData.getURL(this);
        String username = SharedData.getUsername(this);

        // The fields are prefilled only when both a URL and a username are stored, so a half-saved
        // login leaves both blank.
        if (serverUrl != null && !serverUrl.isEmpty() && username != null && !username.isEmpty()) {
            edtUsername.setText(username);
            edtSelfHosted.setText(serverUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                UtilityCommon.hideKeyboard(this);
                loginUser();
                break;
        }
    }

    /**
     * Fires on both gaining and losing focus. The 1000 ms delay lets the field settle before it is
     * tested, and each valid check builds a new client through initUrlTesting.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Gives the same result as validateURL, so a host without a dot, such as
                // "localhost", never starts a connection from here.
                if (!TextUtils.isEmpty(edtSelfHosted.getText()) && validateURL(edtSelfHosted.getText().toString())) {
                    edtSelfHosted.setError(null);
                    if (mAutoLogin) {
                        findViewById(R.id.controls).setVisibility(View.GONE);
                        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
                        mLoginProcessStatus.setText(getResources().getString(R.string.status_connecting_to_server));
                    }
                    findViewById(R.id.imgValidURL).setVisibility(View.GONE);
                    findViewById(R.id.serverURLCheckProgress).setVisibility(View.VISIBLE);
                    // The database row stays hidden until onConnected shows it again, so an old
                    // database list is never shown against a new URL.
                    findViewById(R.id.linearDatabase).setVisibility(View.GONE);
                    createServerURL(edtSelfHosted.getText().toString());
                    initUrlTesting();
                }
            }
        }, 1000);
    }

    private boolean validateURL(String url) {
        return (url.contains("."));
    }

    private String createServerURL(String host) {
        StringBuilder serverURLBuilder = new StringBuilder();
        if (!host.contains("http://") && !host.contains("https://")) {
            serverURLBuilder.append("http://");
        }
        serverURLBuilder.append(host);
        return serverURLBuilder.toString();
    }

    private void loginUser() {
        String serverUrl = createServerURL(edtSelfHosted.getText().toString());
        edtSelfHosted.setError(null);
        if (TextUtils.isEmpty(edtSelfHosted.getText())) {
            edtSelfHosted.setError(getResources().getString(R.string.error_provide_server_url));
            edtSelfHosted.requestFocus();
            return;
        }

        // && binds tighter than ||, so this blocks login when a connection gave no databases, or
        // when the spinner still shows the prompt. Example: databases [prompt, "db1"] has size 2,
        // so position 0 is refused.
        if (mConnectedToServer && databases.isEmpty() || databaseSpinner != null && databases.size() > 1 && databaseSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this, getResources().getString(R.string.label_select_database), Toast.LENGTH_LONG).show();
            findViewById(R.id.controls).setVisibility(View.VISIBLE);
            findViewById(R.id.login_progress).setVisibility(View.GONE);
            return;
        }

        edtUsername.setError(null);
        edtPassword.setError(null);

        if (TextUtils.isEmpty(edtUsername.getText())) {
            edtUsername.setError(getResources().getString(R.string.error_provide_username));
            edtUsername.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(edtPassword.getText())) {
            edtPassword.setError(getResources().getString(R.string.error_provide_password));
            edtPassword.requestFocus();
            return;
        }

        findViewById(R.id.controls).setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        mLoginProcessStatus.setText(getResources().getString(R.string.status_connecting_to_server));

        // When not yet connected, connectToServer only loads the databases and does not log in.
        // The user has to press next again, and that press takes this branch.
        if (mConnectedToServer) {
            // Index 0 is the fallback when there is no spinner. Otherwise the selected position
            // picks the name, and the check above rules out the prompt when there is more than one
            // entry.
            String database = databases.get(0);
            if (databaseSpinner != null) {
                database = databases.get(databaseSpinner.getSelectedItemPosition());
            }
            mAutoLogin = false;
            loginProcess(database, serverUrl);
        } else {
            mAutoLogin = true;
            connectToServer(serverUrl);
        }
    }

    void initUrlTesting() {
        String host = edtSelfHosted.getText().toString();
        if (!host.isEmpty() && validateURL(host)) {
            String serverURL = createServerURL(host);
            connectToServer(serverURL);
        }
    }

    /**
     * Inserting the prompt at index 0 shifts the real names, so with one database ["db1"] becomes
     * [prompt, "db1"]. An empty result sets databaseSpinner to null and hides the row instead.
     */
    private void showDatabases() {
        if (databases.size() >= 1) {
            findViewById(R.id.spinnerDatabaseList).setVisibility(View.VISIBLE);
            databaseSpinner = (Spinner) findViewById(R.id.spinnerDatabaseList);
            String dbText = getResources().getString(R.string.label_select_database);
            databases.add(0, dbText);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.login_spinner_item_selected, databases);
            databaseSpinner.setAdapter(spinnerArrayAdapter);
        } else {
            databaseSpinner = null;
            findViewById(R.id.linearDatabase).setVisibility(View.GONE);
        }
    }

    private void loginProcess(String database, String host) {
        String strUser = edtUsername.getText().toString();
        String strPass = edtPassword.getText().toString();
        mLoginProcessStatus.setText(getResources().getString(R.string.status_logging_in));
        doLogin(host,strUser,strPass,database);
    }

    void connectToServer(String url) {
        // Replaces any previous client. The connect listener drives the next step, while the error
        // listener puts the form back and hides the database row.
        client = new OdooClient.Builder(this)
                .setHost(url)
                .setConnectListener(new OdooConnectListener() {
                    @Override
                    public void onConnected(OdooVersion version) {
                        edtSelfHosted.setError(null);
                        // Clears the old list before the fetch, so names from an earlier server do
                        // not mix in.
                        databases.clear();
                        findViewById(R.id.serverURLCheckProgress).setVisibility(View.GONE);
                        findViewById(R.id.imgValidURL).setVisibility(View.VISIBLE);

                        findViewById(R.id.controls).setVisibility(View.VISIBLE);
                        findViewById(R.id.login_progress).setVisibility(View.GONE);

                        findViewById(R.id.linearDatabase).setVisibility(View.VISIBLE);

                        edtSelfHosted.setError(null);
                        mLoginProcessStatus.setText(getResources().getString(R.string.status_connected_to_server));
                        mConnectedToServer = true;
                        getDatabases();
                    }
                })
                .setErrorListener(new OdooErrorListener() {
                    @Override
                    public void onError(OdooErrorException exception) {
                        findViewById(R.id.controls).setVisibility(View.VISIBLE);
                        findViewById(R.id.login_progress).setVisibility(View.GONE);
                        // The error goes on the URL field when it is visible. Otherwise a toast is
                        // shown, since the field may be hidden behind the progress view.
                        if (edtSelfHosted.isShown()) {
                            edtSelfHosted.setError(getResources().getString(R.string.error_invalid_odoo_url));
                            edtSelfHosted.requestFocus();
                        } else {
                            Toast.makeText(Login.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                        }
                        findViewById(R.id.controls).setVisibility(View.VISIBLE);
                        findViewById(R.id.login_progress).setVisibility(View.GONE);
                        findViewById(R.id.serverURLCheckProgress).setVisibility(View.GONE);
                        findViewById(R.id.linearDatabase).setVisibility(View.GONE);
                    }
                })
                .build();
    }

    void getDatabases() {
        // Runs after a 500 ms delay, and only while the client still reports a connection.
        // Otherwise nothing is fetched and the spinner keeps its current state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (client.isConnected()) {
                    client.getDatabases(new IOdooResponse() {
                        @Override
                        public void onResult(OdooResult result) {
                            databases.clear();
                            // The list is cleared and refilled from the "result" array of the
                            // reply, then showDatabases adds the prompt on top.
                            databases.addAll(result.getArray("result"));
                            showDatabases();
                        }

                        @Override
                        public boolean onError(OdooErrorException exception) {
                            Toast.makeText(Login.this, exception.odooException, Toast.LENGTH_SHORT).show();
                            return super.onError(exception);
                        }
                    });
                }
            }
        }, 500);
    }

    void doLogin(String url, String name, String pass, String dbName) {
        // A new client with only the host is built for authentication. It replaces the one from
        // connectToServer.
        client = new OdooClient.Builder(this)
                .setHost(url)
                .build();

        client.authenticate(name, pass, dbName, new AuthenticateListener() {
            @Override
            public void onLoginSuccess(OdooUser user) {

                Id = String.valueOf(user.uid);
                Name = user.name;
                TimeZone = user.tz;
                Partner_id = String.valueOf(user.partnerId);
                companyId = user.companyId;
                mSessionId = user.sessionId;

                // Session, URL, database and id are saved before getUserInfo runs, because its
                // background step reads the id and the URL utility from SharedData.
                SharedData.setUserSessionId(Login.this, user.sessionId);
                SharedData.setURL(Login.this, url);
                // url already passed through createServerURL in loginUser, so this call returns it
                // unchanged.
                SharedData.setUrlUtility(Login.this,createServerURL(url));
                SharedData.setDatabaseName(Login.this, user.database);
                SharedData.setID(Login.this, Id);
                new getUserInfo().execute();

            }

            @Override
            public void onLoginFail(AuthError error) {
                Toast.makeText(Login.this, "Invalid username & password.", Toast.LENGTH_SHORT).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
                edtUsername.setError(getResources().getString(R.string.error_invalid_username_or_password));
            }
        });
    }

    @Override
    public void onUserSelected(OUser user) {
        // Picking an existing account logs it in and goes straight to the Dashboard without using
        // the form.
        OdooAccountManager.login(this, user.getAndroidName());
        getStartedActivity();
    }

    @Override
    public void onNewAccountRequest() {
        init();
    }

    @Override
    public void onRequestAccountSelect() {
        OdooUserLoginSelectorDialog dialog = new OdooUserLoginSelectorDialog(this);
        dialog.setUserLoginSelectListener(this);
        dialog.show();
    }

    @Override
    public void onCancelSelect() {

    }

    /**
     * Runs the last step: it creates the device account for the user built in setUserInfo, then
     * logs into it.
     */
    @SuppressLint("StaticFieldLeak")
    private class AccountCreator extends AsyncTask<OUser, Void, Boolean> {

        private OUser mUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoginProcessStatus.setText("Creating Account");
        }

        @Override
        protected Boolean doInBackground(OUser... arrUser) {
            mUser = arrUser[0];
            // Details are read back and login happens only when creation succeeds. The 500 ms
            // pause comes before doInBackground returns true.
            if (OdooAccountManager.createAccount(Login.this, mUser)) {
                mUser = OdooAccountManager.getDetails(Login.this, mUser.getAndroidName());
                OdooAccountManager.login(Login.this, mUser.getAndroidName());
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result is reported only when a caller asked for an account. Otherwise the
            // code carries on to the success path and the Dashboard.
            if (!result && mRequestedForAccount) {
                Toast.makeText(Login.this, "Account not added.", Toast.LENGTH_SHORT).show();
                findViewById(R.id.controls).setVisibility(View.VISIBLE);
                findViewById(R.id.login_progress).setVisibility(View.GONE);
                return;
            }

            Toast.makeText(Login.this, "Login success", Toast.LENGTH_SHORT).show();
            mLoginProcessStatus.setVisibility(View.GONE);
            // After a 1500 ms delay, the screen either opens the Dashboard or returns the new
            // account name under "key_new_account_username" with RESULT_OK and closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mRequestedForAccount) {
                        getStartedActivity();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("key_new_account_username", mUser.getAndroidName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Starts the user, currency and company info services and three sync services, each passed
     * false. It then opens the Dashboard with NEW_TASK and CLEAR_TOP, turns off the transition
     * animation and finishes this screen, so Back does not return here.
     */
    public void getStartedActivity() {
        startService(new Intent(getApplicationContext(), GetUserInfo.class));
        startService(new Intent(getApplicationContext(), GetUserCurrency.class));
        startService(new Intent(getApplicationContext(), GetCompanyInfo.class));
        Intent_PosConfigSync.startService(this, false);
        AccountJournalSyncService.startService(this, false);
        AccountBankStatementSyncService.startService(this, false);
        Intent intent = new Intent(this, Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Asks for the logged-in user's "image" and "currency_id" by a search_read on res.users
     * filtered by id. It passes itself as the XML-RPC callback so the reply comes back to the
     * methods below.
     */
    private class getUserInfo extends AsyncTask<Integer, Void, Void> implements XMLRPCCallback {

        private XMLRPCCallback callback = this;

        @Override
        protected Void doInBackground(Integer... data) {

            String idVal = SharedData.getID(Login.this);
            // The password is read from the form, not from storage, because setUserInfo saves it
            // only after this reply arrives.
            String paswdVal = edtPassword.getText().toString();
            String urlVal = SharedData.getUrlUtility(Login.this);
            // The database name comes from the spinner's current selection, which is the one
            // loginUser checked.
            String dBName = databaseSpinner.getSelectedItem().toString();
            WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
            params.put("fields", Arrays.asList("image", "currency_id"));

            List criteria = Arrays.asList(Arrays.asList("id", "=", Id));
            List<List> domain = Arrays.asList(criteria);

            OdooUtility odooUtility = new OdooUtility(urlVal, "object");
            odooUtility.search_read(callback, dBName, idVal, paswdVal, "res.users", domain, params);
            return null;
        }

        @Override
        public void onResponse(long id, final Object result) {
            Looper.prepare();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With several records, each one overwrites the last, so the last record's
                    // image and currency are kept. An empty array leaves both fields as they were,
                    // which is "" on a first login.
                    Object[] objects = (Object[]) result;
                    if (objects.length > 0) {
                        for (Object value : objects) {

                            Map<String, Object> user = (Map<String, Object>) value;

                            image = OdooUtility.getString(user, "image");
                            M2OField currency = OdooUtility.getMany2One(user, "currency_id");
                            currency_id = String.valueOf(currency.id);
                        }
                    }
                    // setUserInfo runs after the loop whether or not any record came back, so
                    // account creation goes ahead either way.
                    setUserInfo();
                }
            });
        }

        /**
         * Both error callbacks show the message and bring back the form, so the user can press
         * next again.
         */
        @Override
        public void onError(long id, XMLRPCException error) {
            Looper.prepare();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Login.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.controls).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_progress).setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onServerError(long id, XMLRPCServerException error) {
            Looper.prepare();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Login.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.controls).setVisibility(View.VISIBLE);
                    findViewById(R.id.login_progress).setVisibility(View.GONE);
                }
            });
        }
    }

    private void setUserInfo() {
        String strUser = edtUsername.getText().toString();
        // An empty URL field falls back to OConstants.URL_ODOO. SharedData gets the
        // scheme-prefixed form, while the account host keeps the text as typed.
        String strHost = edtSelfHosted.getText().toString().isEmpty() ? OConstants.URL_ODOO : edtSelfHosted.getText().toString();
        String strPass = edtPassword.getText().toString();


        SharedData.setID(Login.this, Id);
        SharedData.setUsername(Login.this, strUser);
        SharedData.setURL(Login.this, createServerURL(strHost));
        SharedData.setPassword(Login.this, strPass);
        SharedData.setHasLogging(Login.this, true);
        SharedData.setCompanyID(Login.this, companyId);
        SharedData.setUserSessionId(Login.this, mSessionId);
        SharedData.setUserCurrencyId(Login.this, currency_id);

        OUser user = new OUser();
        user.setUsername(strUser);
        user.setDatabase(SharedData.getDatabaseName(Login.this));
        user.setPassword(strPass);
        user.setName(Name);
        user.setTimezone(TimeZone);
        user.setAvatar(image);
        user.setHost(strHost);
        // Integer.valueOf parses the String.valueOf copies made from the numeric uid and partnerId
        // in onLoginSuccess.
        user.setUserId(Integer.valueOf(Id));
        user.setPartnerId(Integer.valueOf(Partner_id));
        user.setCompanyId(companyId);
        user.setIsActive(true);
        user.setAllowForceConnect(true);

        // Handing the finished user to AccountCreator is the last step of the login chain, and it
        // decides what opens next.
        AccountCreator accountCreator = new AccountCreator();
        accountCreator.execute(user);

    }
}
