package com.ixverio.mobile.android_pos_v12.helpers.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This will be invoked to run the Authenticator Service that will create {@link CustomAuthenticator} instances
 * to delegate the managing and storing of newly added Odoo Accounts
 */
public class AuthenticatorService extends Service {

    private CustomAuthenticator mAuthenticator;
    @Override
    public void onCreate() {
        // Created once per service, so every bind gets the same authenticator's binder.
        mAuthenticator = new CustomAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
