/*
 * Stateless static helpers shared by screens: user feedback (snackbar, blocking spinner,
 * keyboard), a connectivity check, Gson JSON conversion of integer lists, and number formatting
 * for display. Each method stands alone; the only pairing is that a spinner made by showSpinner is
 * closed through dismissSpinner.
 */
package com.ixverio.mobile.android_pos_v12.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.appconstant.MyApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UtilityCommon {

    @SuppressLint("ResourceAsColor")
    public static void showSnackBar(View view, String message) {
        Snackbar snackBar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackBar.getView();
        snackBarView.setBackgroundColor(Color.LTGRAY);
        // snackbar_text is the design library's id for the message view, looked up here to recolor
        // the text.
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.DKGRAY);
        snackBar.show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean inNetwork() {
        // Uses the application-wide context held in MyApp, so it must be set before this runs; a
        // network that is still connecting also counts as online.
        ConnectivityManager connManager = (ConnectivityManager) MyApp.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return (network != null && network.isConnectedOrConnecting());
    }
    public static ProgressDialog showSpinner(Context context, String title,String message) {
        ProgressDialog spinner = new ProgressDialog(context);
        spinner.setTitle(title);
        spinner.setMessage(message);
        // The back button cannot close it, so the caller must keep the returned dialog and dismiss
        // it.
        spinner.setCancelable(false);
        spinner.show();

        return spinner;
    }

    public static void dismissSpinner(ProgressDialog spinner) {
        if(spinner!=null) {
            spinner.dismiss();
        }

    }

    public static String convertListToString(List list) {
         Gson gson = new Gson();
        return gson.toJson(list);
    }

    public static List<Integer> convertStringToList(String strList) {
        // The anonymous TypeToken subclass keeps the generic type so Gson builds Integer elements;
        // "[1,2]" gives a list holding 1 and 2.
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(strList, type);
    }

    public static String convertDoubleToTwoDigit (Double d) {
        // Pads to at least two integer digits and exactly two fraction digits, rounding half-even:
        // 5.5 gives "05.50", 123.456 gives "123.46".
        DecimalFormat decimalFormat = new DecimalFormat("00.00");
        return decimalFormat.format(d);
    }

    public static String convertDoubleToOneDigit (Double d) {
        // Rounds to a whole number half-even: 2.5 gives "2", 3.5 gives "4".
        DecimalFormat decimalFormat = new DecimalFormat("0");
        return decimalFormat.format(d);
    }
}
