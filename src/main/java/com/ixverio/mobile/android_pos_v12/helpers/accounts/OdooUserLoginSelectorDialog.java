/*
 * Builds a list dialog from the accounts OdooAccountManager finds, labels each entry "name -
 * login[database]", and reports what the user did through IUserLoginSelectListener.
 * setUserLoginSelectListener has to be called before show, because every handler calls the
 * listener without checking it.
 */
package com.ixverio.mobile.android_pos_v12.helpers.accounts;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixverio.mobile.android_pos_v12.helpers.accounts.auth.OdooAccountManager;

import java.util.List;

/**
 * Lists the accounts stored on this device to pick one, or to ask for a new one.
 */
public class OdooUserLoginSelectorDialog {

    private final Context mContext;
    private IUserLoginSelectListener mUserLoginSelectListener;

    public OdooUserLoginSelectorDialog(Context context) {
        mContext = context;
    }

    public void setUserLoginSelectListener(IUserLoginSelectListener listener) {
        mUserLoginSelectListener = listener;
    }

    /**
     * Picking an account calls onUserSelected, "Add account" onNewAccountRequest, and closing the
     * dialog otherwise onCancelSelect.
     */
    public void show() {
        // Labels are built in the same order as this list, so names[i] belongs to users.get(i); it
        // is final so the item handler can map the clicked index back to a user.
        final List<OUser> users = OdooAccountManager.getAllAccounts(mContext);
        String[] names = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            names[i] = users.get(i).getName() + " - " + users.get(i).getAndroidName();
        }
        // With no stored accounts the item list is empty, and the dialog shows only its title and
        // the Add account button.
        new AlertDialog.Builder(mContext)
                .setTitle("Select account")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For two accounts, tapping the second entry gives which = 1 and passes
                        // users.get(1).
                        mUserLoginSelectListener.onUserSelected(users.get(which));
                    }
                })
                .setPositiveButton("Add account", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUserLoginSelectListener.onNewAccountRequest();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Called on back or a tap outside the dialog; choosing an entry or the
                        // button closes the dialog without calling this.
                        mUserLoginSelectListener.onCancelSelect();
                    }
                })
                .show();
    }

    public interface IUserLoginSelectListener {

        void onUserSelected(OUser user);

        void onNewAccountRequest();

        /**
         * Asks the host to show the account list.
         */
        void onRequestAccountSelect();

        void onCancelSelect();
    }
}
