/*
 * Edits the quantity and discount of one order line in a dialog and hands the edited line back to
 * the host activity. newInstance packs ids, a return flag and the line into the fragment
 * arguments, and onCreate reads them back. onViewCreated fills the fields from the line and wires
 * the save icon. On save, isValidated checks the input, and the values are written onto the line
 * read from the arguments, with the quantity negated for a return. The line then goes in a
 * one-element list to the OnFragmentInteractionListener that onAttach requires the host to be.
 */
package com.ixverio.mobile.android_pos_v12.addons.orders.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.addons.orders.Items.db.Db_OrderLines;
import com.ixverio.mobile.android_pos_v12.addons.products.Adapter.ProductListAdapter;
import com.ixverio.mobile.android_pos_v12.helpers.UtilityCommon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LineDetailsFragment extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreate; the return flag and the line use the
     * literal keys "is_return" and "key", which both methods must spell the same way.
     */
    private static final String LINE_ID = "lineId";
    private static final String PRODUCT_ID = "product_id";
    private static final String LOCAL_LINE_ID = "local_line_id";

    private int mLineId, mLocalLineId;
    private int mProductId;
    private boolean isReturn;

    private EditText edQuantity, edDiscount, edUnitPrice, edProductName;

    private OnFragmentInteractionListener mListener;
    private Db_OrderLines lines;


    public LineDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment LineDetailsFragment.
     */
    public static LineDetailsFragment newInstance(int lineId,
                                                  int local_line_id,
                                                  int product_id,
                                                  Db_OrderLines lines, boolean isReturn) {
        // Values travel in the arguments bundle rather than constructor parameters, so the
        // framework can restore them when it recreates the fragment through the empty constructor.
        LineDetailsFragment fragment = new LineDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(LINE_ID, lineId);
        args.putInt(LOCAL_LINE_ID, local_line_id);
        args.putInt(PRODUCT_ID, product_id);
        args.putBoolean("is_return", isReturn);
        args.putParcelable("key", lines);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their defaults and lines stays null, so onViewCreated
        // leaves the edit fields blank.
        if (getArguments() != null) {
            mLocalLineId = getArguments().getInt(LOCAL_LINE_ID);
            mLineId = getArguments().getInt(LINE_ID);
            mProductId = getArguments().getInt(PRODUCT_ID);
            lines = getArguments().getParcelable("key");
            isReturn = getArguments().getBoolean("is_return");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_line_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        ImageView ivSave = view.findViewById(R.id.ivSave);

        edDiscount = view.findViewById(R.id.edDiscount);
        edProductName = view.findViewById(R.id.edProductName);
        edQuantity = view.findViewById(R.id.edQuantity);
        edUnitPrice = view.findViewById(R.id.edUnitPrice);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isValidated()) {

                    // Parsing happens only after isValidated has rejected a quantity that is not a
                    // positive number and a discount that is not a number.
                    Double quantity = Double.valueOf(edQuantity.getText().toString());
                    Double discount = Double.valueOf(edDiscount.getText().toString());

                    // Returns are stored with a negative quantity; entering 3 on a return writes
                    // -3.0 to the line.
                    if(isReturn){
                        quantity = quantity * (-1);
                    }

                    lines.setQty(quantity);
                    lines.setDiscount(discount);

                    List<Db_OrderLines> linesList = new ArrayList<Db_OrderLines>();
                    linesList.add(lines);

                    // mListener is set in onAttach and cleared in onDetach, so this call relies on
                    // the dialog still being attached when the save icon is tapped.
                    mListener.onFragmentInteraction(linesList, isReturn);
                    dismiss();
                }
            }
        });

        if (lines != null) {

            edDiscount.setText(UtilityCommon.convertDoubleToTwoDigit(lines.getDiscount()));
            edProductName.setText(lines.getProductName());

            // The absolute value keeps the sign out of the edit field: a return line holding -3.0
            // is shown as 3 (formatted by convertDoubleToOneDigit). Saving negates it again when
            // isReturn is set.
            BigDecimal quantity = new BigDecimal(lines.getQty());
            edQuantity.setText(UtilityCommon.convertDoubleToOneDigit(quantity.abs().doubleValue()));

            edUnitPrice.setText(UtilityCommon.convertDoubleToTwoDigit(lines.getPrice()));
        }
    }

    /**
     * Returns true only when the quantity is non-empty, matches ProductListAdapter.DECIMAL and is
     * above zero, and the discount matches DECIMAL. Because || short-circuits, Double.valueOf runs
     * only on quantity text that has already matched the pattern. The first failing check shows a
     * toast and leaves focus on the field it examined.
     */
    private boolean isValidated() {

        edQuantity.requestFocus();

        if (edQuantity.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), "Enter Quantity", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!edQuantity.getText().toString().matches(ProductListAdapter.DECIMAL) || Double.valueOf(edQuantity.getText().toString()) <= 0) {
            Toast.makeText(getActivity(), "Invalid Quantity", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            edDiscount.requestFocus();
            if (!edDiscount.getText().toString().matches(ProductListAdapter.DECIMAL)) {
                Toast.makeText(getActivity(), "Enter Discount", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than later, when
        // save is tapped.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the edited lines and whether they belong to a return.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(List<Db_OrderLines> lines, boolean isReturn);
    }
}
