/*
 * Robolectric tests for the printer picker fragment. Each test sets the shadow Bluetooth adapter
 * on or off and gives it a set of bonded devices, then attaches a PrinterFragment to a bare
 * AppCompatActivity and checks its view. One test marks a saved address through SharedData. It
 * checks that every paired device is listed with its name and address and that only the saved one
 * is flagged, then taps the other row and checks the stored address, the toast and the back stack.
 * The other test checks the enable request and the empty state.
 */
package com.ixverio.mobile.android_pos_v12.addons.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;
import com.ixverio.mobile.android_pos_v12.odooconstant.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrinterFragmentTest {

    /**
     * Two fixed addresses let rows be told apart by their tvMac text; the bonded set has no order,
     * so rows are matched by address and not by position.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String HEADSET = "AA:BB:CC:DD:EE:FF";

    private AppCompatActivity host;

    /**
     * The adapter is configured before the fragment is committed, so anything the fragment reads
     * from it during creation already reflects this test's state.
     */
    private View open(boolean bluetoothOn, BluetoothDevice... paired) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(bluetoothOn);
        Set<BluetoothDevice> devices = new HashSet<>();
        for (BluetoothDevice device : paired) {
            devices.add(device);
        }
        shadowOf(bluetooth).setBondedDevices(devices);
        // Kept in a field so the tests can later read the started activities, SharedData and the
        // back stack through it.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrinterFragment printers = new PrinterFragment();
        // addToBackStack adds one entry, so the later check for zero entries after the tap shows
        // that the fragment removed itself.
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, printers).addToBackStack(null).commit();
        // commit is asynchronous; idling the main looper runs the pending transaction, so getView
        // returns the created view and not null.
        shadowOf(Looper.getMainLooper()).idle();
        return printers.getView();
    }

    /**
     * newInstance builds a device for the address without hardware; the name is set on its shadow
     * so the row's name label has a value.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void listsPairedDevicesMarksTheChosenOneAndSavesTheTappedOne() {
        // Saves the headset address as the chosen one before opening, so the headset row, not the
        // printer row, should show tvConnected.
        SharedData.setConnectedBTMac(RuntimeEnvironment.getApplication(), HEADSET);
        View screen = open(true, device(PRINTER, "Receipt Printer"), device(HEADSET, "Headset"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAvailable).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tvNotAvailable).getVisibility());
        RecyclerView list = screen.findViewById(R.id.rvDeviceList);
        // Measuring and laying out in a 1080x1920 box makes the RecyclerView bind its rows;
        // without this, getChildCount stays 0 under Robolectric.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        View printerRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String address = ((TextView) row.findViewById(R.id.tvMac)).getText().toString();
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            int chosen = row.findViewById(R.id.tvConnected).getVisibility();
            if (address.equals(PRINTER)) {
                printerRow = row;
                assertEquals("Receipt Printer", name);
                assertEquals(View.GONE, chosen);
            } else {
                assertEquals("Headset", name);
                assertEquals(View.VISIBLE, chosen);
            }
        }

        // printerRow is set by the loop only for the row whose address is PRINTER; tapping it
        // should store that address.
        printerRow.performClick();
        // Runs work posted by the click before the stored address, toast and back stack are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PRINTER, SharedData.getConnectedBTMac(host));
        assertEquals("Printer setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void asksToTurnBluetoothOnAndSaysWhenNothingIsPaired() {
        View screen = open(false);
        // With Bluetooth off, an activity is expected to have been started for result with
        // ACTION_REQUEST_ENABLE, as recorded by the shadow activity.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNotAvailable).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvDeviceList).getVisibility());
    }
}
