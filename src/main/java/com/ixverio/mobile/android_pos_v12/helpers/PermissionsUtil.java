/*
 * Checks and requests Android runtime permissions for one Activity. Callers set the permission
 * list and request code first, then test with allRequiredPermissionsGranted or ask for the missing
 * ones with requestNeededPermissions, sometimes after a rationale dialog. The Activity's
 * permission callback should pass the system's grant results to processPermissionsRequestResult to
 * get a yes/no answer and a toast.
 */
package com.ixverio.mobile.android_pos_v12.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    /**
     * Context for the checks, the dialog and the toasts; the no-argument constructor leaves it
     * null.
     */
    Activity activity;
    final public String TAG = "main";

    /**
     * Static, so all instances share whatever list was set last; requestNeededPermissions needs at
     * least one entry because it reads index 0.
     */
    private static String[] NEEDED_PERMISSIONS;
    private static int PERMISSION_REQUEST_CODE;


    /**
     * Still-denied subset of NEEDED_PERMISSIONS, rebuilt on each request so the dialog's OK
     * handler can send the same list later.
     */
    String[] strRemainingNeededPermissions;



    public PermissionsUtil() {
        super();
    }
    public PermissionsUtil(Activity act) {
        super();
        this.activity = act;
    }

    public void setNeededPermissions(String[] permissions) {
        NEEDED_PERMISSIONS = permissions;
    }

    public void setPermissionsRequestCode(int pRequestcode) {
        PERMISSION_REQUEST_CODE = pRequestcode;
    }

    public Boolean allRequiredPermissionsGranted() {

        // Stops at the first permission not granted; an empty list counts as all granted.
        for(String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestNeededPermissions() {
        List<String> arrNeededPermissions = new ArrayList<String>();
        for(String permission: NEEDED_PERMISSIONS) {
            Log.d(TAG, "[request]NEEDED_PERMISSIONS: " + permission);
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                arrNeededPermissions.add(permission);
            }
        }

        Log.d(TAG, "remaining permissions to grant: " + arrNeededPermissions.toString());
        // toArray fills the pre-sized array when it fits, giving exactly the missing permissions
        // in list order.
        strRemainingNeededPermissions = new String[arrNeededPermissions.size()];
        strRemainingNeededPermissions = arrNeededPermissions.toArray(strRemainingNeededPermissions);

        // Only the first listed permission decides whether the dialog appears; the system answers
        // true after an earlier denial that did not pick never-ask-again.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, NEEDED_PERMISSIONS[0])) {
            Log.d(TAG, "should show rationale for " + NEEDED_PERMISSIONS[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Non-cancelable, so OK is the only way out, and it always goes on to the system
            // request.
            builder.setMessage("To continue, please \"allow\" the required  permissions.")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d(TAG, "OK is clicked in dialog");
                                    doRequestPermission(strRemainingNeededPermissions);
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            Log.d(TAG, "should NOT show rationale for " + NEEDED_PERMISSIONS[0]);
            doRequestPermission(strRemainingNeededPermissions);

        }


    }

    /**
     * The answer depends only on grantResults; requestCode and permissions are not examined, so
     * the caller must route only this helper's request code here.
     */
    public Boolean processPermissionsRequestResult (int requestCode,
                                                    String permissions[], int[] grantResults)
    {
                /*
                Runs when permissions are granted or denied
                */
        if(verifyPermissionsResult(grantResults)) {
            Log.d(TAG, "allPermissionsGranted? TRUE");
            Toast.makeText(activity, "Permission(s) granted. Please proceed.", Toast.LENGTH_SHORT).show();
            return true;
        }
        else {
            Log.d(TAG, "allPermissionsGranted? FALSE");
            Toast.makeText(activity, "Please grant all permissions to proceed.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    private void doRequestPermission(String[] permissionList) {
        ActivityCompat.requestPermissions(activity, permissionList, PERMISSION_REQUEST_CODE);
    }

    /**
     * A cancelled request delivers an empty array, which counts as denied; otherwise every entry
     * must be PERMISSION_GRANTED (0), so {0, -1} returns false.
     */
    public static boolean verifyPermissionsResult(int[] grantResults)
    {
        if (grantResults.length < 1)
        {
            return false;
        }
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }


}
