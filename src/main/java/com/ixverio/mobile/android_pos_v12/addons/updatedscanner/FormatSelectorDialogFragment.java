package com.ixverio.mobile.android_pos_v12.addons.updatedscanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixverio.mobile.android_pos_v12.R;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

/**
 * Provides a dialog for users to select from a list of formats. This dialog fragment should be
 * initiated by suppling a list of Integer values representing formats already selected, to
 * indicate these formats should initialize as checked, and a FormatSelectorDialogListener to
 * handle saving the formats if the user selects "OK".
 */

public class FormatSelectorDialogFragment extends DialogFragment {

    public interface FormatSelectorDialogListener {
        public void onFormatsSaved(ArrayList<Integer> selectedIndices);
    }

    private ArrayList<Integer> mSelectedIndices;
    private FormatSelectorDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain across configuration changes
        setRetainInstance(true);
    }

    /**
     * Creates a new instance of FormatSelectorDialogFragment
     *
     * @param listener The listener which will handle saving the formats
     * @param selectedIndices The list of indices in BarcodeFormat.ALL_FORMATS
     *                        corresponding to the formats that are currently selected. This
     *                        provides the initial state of the checkboxes in the dialog. This can
     *                        be null.
     */
    public static FormatSelectorDialogFragment newInstance(FormatSelectorDialogListener listener, ArrayList<Integer> selectedIndices) {
        FormatSelectorDialogFragment dialog = new FormatSelectorDialogFragment();

        // If selectedIndices is null, just instantiate a new list
        if (selectedIndices == null) {
            selectedIndices = new ArrayList<Integer>();
        }

        // Copies the list, so toggles in the dialog never change the caller's list; the listener
        // later receives this copy instead.
        dialog.mSelectedIndices = new ArrayList<Integer>(selectedIndices);
        dialog.mListener = listener;
        return dialog;
    }

    /**
     * If rotation has occurred and our listener and list of indices were lost but the DialogFragment
     * was saved and subsequently reattached by the OS, close the dialog instead of crashing.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After rotation the retained fields survive, but a fragment recreated by the system has
        // them null; the dialog is dismissed rather than built without them.
        if (mSelectedIndices == null || mListener == null) {
            dismiss();
            return null;
        }

        // Create a list of names and checked values for the creation of the dialog
        String[] nameList = new String[BarcodeFormat.ALL_FORMATS.size()];
        boolean[] checkedList = new boolean[BarcodeFormat.ALL_FORMATS.size()];
        int i = 0;
        for (BarcodeFormat format : BarcodeFormat.ALL_FORMATS) {
            nameList[i] = format.getName();
            // Checked state is matched by position in ALL_FORMATS, so saved indices stay valid
            // only while that list keeps its order; indices beyond its end are never checked.
            checkedList[i] = mSelectedIndices.contains(i);
            i++;
        }

        // Build the dialog from scratch
        AlertDialog.Builder builder = new AlertDialog.Builder(FormatSelectorDialogFragment.this.getActivity());
        builder.setTitle(R.string.choose_formats)
                .setMultiChoiceItems(nameList, checkedList, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            // No duplicate check; this relies on the dialog reporting a check only
                            // for a row that was unchecked.
                            FormatSelectorDialogFragment.this.mSelectedIndices.add(which);
                        } else if (FormatSelectorDialogFragment.this.mSelectedIndices.contains(which)) {
                            // indexOf with a boxed Integer finds the value's position; calling
                            // remove(which) directly would remove by position and drop the wrong
                            // entry.
                            FormatSelectorDialogFragment.this.mSelectedIndices.remove(FormatSelectorDialogFragment.this.mSelectedIndices.indexOf(Integer.valueOf(which)));
                        }
                    }
                })
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FormatSelectorDialogFragment.this.mListener != null) {
                            // Indices arrive in the order they were toggled, after the initial
                            // ones, not sorted.
                            FormatSelectorDialogFragment.this.mListener.onFormatsSaved(FormatSelectorDialogFragment.this.mSelectedIndices);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel never calls the listener, so the caller keeps its previous
                        // selection.
                        return; // Do nothing
                    }
                });

        return builder.create();
    }
}
