/*
 * Plugs the app's account type into Android's AccountManager. Adding an account, and fetching a
 * token when none is cached, both answer with a bundle holding an Intent for the Login activity
 * plus the authenticator response so Login can report back; a cached token is returned directly.
 * The remaining callbacks return null.
 */
package com.ixverio.mobile.android_pos_v12.helpers.accounts;

import android.Manifest;
import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ixverio.mobile.android_pos_v12.Login;

/**
 * Implementation for Authenticator that will manage and store newly added Odoo Accounts.
 */
public class CustomAuthenticator extends AbstractAccountAuthenticator {
    
    Context mContext;
    public CustomAuthenticator(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(
            AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS);
        Intent intent = new Intent(mContext,Login.class);
        // Extras handed to Login: the requested account type, the token type, and a flag marking a
        // new account.
        intent.putExtra("key_account_request",accountType);
        intent.putExtra("full_access", authTokenType);
        intent.putExtra("create_new_account", true);
        /*
         * Pass the response to login activity
         */
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of account data makes AccountManager start Login for the
        // user.
        bundle.putParcelable(AccountManager.KEY_INTENT,intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) throws NetworkErrorException {
        // Runs inside the authenticator service when a client asks AccountManager for a token of
        // this account type.
        AccountManager am = AccountManager.get(mContext);

        // peekAuthToken only reads the token cached for this account and type, without asking the
        // authenticator or a server, so an empty result means nothing is stored.
        String authToken = am.peekAuthToken(account, authTokenType);

        // Lets give another try to authenticate the user
        if (TextUtils.isEmpty(authToken)) {
            /*
             * Try authenticating the user we didn't get an auth token
             */

            Intent intent = new Intent(mContext,Login.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,response);
            // Unlike addAccount, the account type goes under this key, and no create_new_account
            // flag is added.
            intent.putExtra("com.ixverio.www.odoo_sale", account.type);
            intent.putExtra("full_access", authTokenType);

            // If we get here,
            // then we couldn't get a stored auth token - so we
            // need to re-prompt them for their credentials. We do that by
            // creating an intent to display the Login activity.
            Bundle reply = new Bundle();
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
            return reply;
        }else {
            final Bundle reply = new Bundle();
            // A cached token is returned together with the account name and type, the bundle
            // AccountManager expects for a successful lookup.
            reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            reply.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return reply;
        }

    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        return null;
    }
}
