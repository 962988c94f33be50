/*
 * Robolectric tests of the Login activity, run against the Odoo server that TestOdoo points to.
 * Each test opens a Login, drives it through the StartApp helpers or by filling its fields and
 * clicking next, then checks what the screen and the app show. That covers field errors, toasts,
 * which views are visible, the next started activity and the activity's result code. It also
 * covers what sign-in leaves in SharedData, in the account manager and in the local database. The
 * state a test writes lives in the test application, so the tests that need a stored account call
 * storeAccount themselves.
 */
package com.ixverio.mobile.android_pos_v12;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;


import com.ixverio.mobile.android_pos_v12.addons.Dashboard.Dashboard;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.AuthenticatorService;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.CustomAuthenticator;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.OUser;
import com.ixverio.mobile.android_pos_v12.helpers.accounts.auth.OdooAccountManager;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives each test a fresh simulated application, so stored preferences and
 * accounts do not carry over from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String address = TestOdoo.url().substring("http://".length());

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * startup checks have already run when the test gets it. A null intent opens it the way a
     * launcher would.
     */
    private Login open(Intent intent) {
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    /**
     * The error text that Login set on the given EditText, or null when the field shows none.
     */
    private String error(Login login, int field) {
        CharSequence error = ((EditText) login.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Leaves the device as if admin had already signed in to the "demo" database: the signed-in
     * flag is set and an account exists in the account manager.
     */
    private void storeAccount() {
        SharedData.setHasLogging(context, true);
        OUser user = new OUser();
        user.setUsername("admin");
        user.setDatabase("demo");
        user.setPassword("admin");
        user.setUserId(2);
        user.setPartnerId(3);
        user.setCompanyId(1);
        OdooAccountManager.createAccount(context, user);
    }

    /**
     * JUnit runs this after every test, even one that fails, so no test ends while callback
     * threads it started are still running.
     */
    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void anAddressListsTheServersDatabasesAndABadOneShowsItsError() {
        Login login = open(null);
        // The valid-URL mark and the list can be checked right after connect returns true. Entry 0
        // of the list is the prompt to pick a database, and the server's databases follow it.
        assertTrue(StartApp.connect(login, address));
        assertEquals(View.VISIBLE, login.findViewById(R.id.imgValidURL).getVisibility());
        Spinner databases = login.findViewById(R.id.spinnerDatabaseList);
        assertEquals(Arrays.asList(context.getString(R.string.label_select_database), "demo"),
                Arrays.asList(databases.getAdapter().getItem(0), databases.getAdapter().getItem(1)));

        Login other = open(null);
        // Nothing answers on port 1 here, so connect reports failure. The error lands on the URL
        // field, and the database row stays hidden.
        assertFalse(StartApp.connect(other, "127.0.0.1:1"));
        assertEquals(context.getString(R.string.error_invalid_odoo_url), error(other, R.id.actSelfHostedURL));
        assertEquals(View.GONE, other.findViewById(R.id.linearDatabase).getVisibility());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirErrors() {
        Login login = open(null);
        // With an empty URL, the first check on next stops at the URL field.
        login.findViewById(R.id.next).performClick();
        assertEquals(context.getString(R.string.error_provide_server_url), error(login, R.id.actSelfHostedURL));

        StartApp.connect(login, address);
        login.findViewById(R.id.next).performClick();
        // The server is known, but no database has been chosen yet, so a toast asks for one
        // instead of an error on a field.
        assertEquals(context.getString(R.string.label_select_database), ShadowToast.getTextOfLatestToast());
        StartApp.signIn(login, "", "admin");
        assertEquals(context.getString(R.string.error_provide_username), error(login, R.id.actUserName));
        StartApp.signIn(login, "admin", "");
        assertEquals(context.getString(R.string.error_provide_password), error(login, R.id.edtPassword));
        StartApp.signIn(login, "admin", "wrong");
        // A wrong password puts its error on the user-name field. The controls show again and the
        // activity stays open, so the user can retry.
        assertEquals(context.getString(R.string.error_invalid_username_or_password), error(login, R.id.actUserName));
        assertEquals(View.VISIBLE, login.findViewById(R.id.controls).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void nextBeforeTheServerListsItsDatabasesAsksForOne() {
        Login login = open(null);
        ((EditText) login.findViewById(R.id.actSelfHostedURL)).setText(address);
        ((EditText) login.findViewById(R.id.actUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("admin");
        login.findViewById(R.id.next).performClick();
        // The first click only starts the check of the address, which answers on another thread.
        // The second click comes once the check has succeeded but still no database is chosen.
        TestOdoo.waitFor(() -> login.findViewById(R.id.imgValidURL).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.next).performClick();
        assertEquals(context.getString(R.string.label_select_database), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.controls).getVisibility());
    }

    @Test
    public void signingInStoresTheUserStartsTheSyncAndOpensTheDashboard() {
        Login login = open(null);
        StartApp.connect(login, address);
        StartApp.signIn(login, "admin", "admin");

        assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(TestOdoo.url(), "demo", "2", "admin", "1"), Arrays.asList(SharedData.getURL(context),
                SharedData.getDatabaseName(context), SharedData.getID(context), SharedData.getPassword(context), SharedData.getUserCurrencyId(context)));
        assertFalse(SharedData.getUserSessionId(context).isEmpty());
        assertEquals("admin[demo]", OdooAccountManager.getAllAccounts(context).get(0).getAndroidName());
        List<String> services = new ArrayList<>();
        for (Intent intent : shadowOf(login.getApplication()).getAllStartedServices()) {
            services.add(intent.getComponent().getShortClassName());
        }
        // List equality also checks the order in which Login started these services.
        assertEquals(Arrays.asList(".addons.intentservice.GetUserInfo", ".addons.intentservice.GetUserCurrency",
                ".addons.intentservice.GetCompanyInfo", ".addons.service.Intent_PosConfigSync",
                ".addons.service.AccountJournalSyncService", ".addons.service.AccountBankStatementSyncService"), services);

        TestOdoo.runStartedServices(context);
        DbHelper local = DbHelper.getInstance(context, "demo2");
        // The started services fill SharedData and the local database on their own threads, so the
        // test waits for every value together. The phone is read only after the wait.
        TestOdoo.waitFor(() -> "My Company".equals(SharedData.getCompanyName(context)) && "€".equals(SharedData.getCurrency(context))
                && "Administrator".equals(SharedData.getUserFullName(context)) && local.getLocalCountOfPosConfig() == 2
                && local.getLocalCountOfAccJr() == 3 && local.getLocalCountOfAccBankJr() == 2);
        assertEquals("+32 2 290 34 90", SharedData.getCompanyPhone(context));
    }

    @Test
    public void aStoredAccountGoesStraightToTheDashboardWithTheFormFilled() {
        storeAccount();
        SharedData.setURL(context, TestOdoo.url());
        SharedData.setUsername(context, "admin");
        Login login = open(null);
        assertEquals(TestOdoo.url(), ((EditText) login.findViewById(R.id.actSelfHostedURL)).getText().toString());
        assertEquals("admin", ((EditText) login.findViewById(R.id.actUserName)).getText().toString());
        // With an account and a signed-in flag already stored, Login fills the form from
        // SharedData and finishes at once, opening the Dashboard.
        assertTrue(login.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addingAnAccountOpensLoginToCreateOneAndReturnIt() {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(context.getPackageName());
        // The authenticator service must be the one that answers ACTION_AUTHENTICATOR_INTENT in
        // this package, and it must give a binder when bound.
        assertEquals(AuthenticatorService.class.getName(), context.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));

        storeAccount();
        Intent intent = new CustomAuthenticator(context).addAccount(null, OdooAccountManager.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        Login login = open(intent);
        // Opened through addAccount, Login stays open even though an account is stored, and its
        // result is RESULT_CANCELED until a sign-in succeeds.
        assertFalse(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        StartApp.connect(login, address);
        StartApp.signIn(login, "demo", "demo");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // On success, Login opens no other activity and returns the new account's name, user name
        // then database in brackets.
        assertEquals("demo[demo]", shadowOf(login).getResultIntent().getStringExtra("key_new_account_username"));
    }

    @Test
    public void addingAnAccountAlreadyOnTheDeviceSendsNoOk() {
        storeAccount();
        Login login = open(new CustomAuthenticator(context).addAccount(null, OdooAccountManager.ACCOUNT_TYPE, null, null, null)
                .getParcelable(AccountManager.KEY_INTENT));
        StartApp.connect(login, address);
        ((Spinner) login.findViewById(R.id.spinnerDatabaseList)).setSelection(1);
        ((EditText) login.findViewById(R.id.actUserName)).setText("admin");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("admin");
        login.findViewById(R.id.next).performClick();
        // Signing in as admin again does not add the account: a toast says so, the result stays
        // RESULT_CANCELED and the controls come back.
        StartApp.waitFor(() -> "Account not added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(View.VISIBLE, login.findViewById(R.id.controls).getVisibility());
    }
}
