/*
 * Drives LandingActivity through its printer flow under Robolectric: the permission request that
 * decides whether P2PService starts, the search that keeps only paired Bluetooth devices with
 * printer names, connecting to a chosen printer, and the single alert shown when a connection
 * fails. Tests pair fake devices and set up their sockets, then start the search, then click the
 * status views. Static state such as PrintController fields, P2PService.p2pList and
 * P2PService.widiConnectionInProgress is checked only after the main looper is idled or a waitFor
 * poll succeeds, because the connection completes asynchronously.
 */
package com.calravio.pickit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calravio.bluehive.R;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Permissions, the printer status, choosing a printer. */
public class PrinterTest extends LandingTestBase {

    /**
     * Short aliases, so each grant array below reads as one entry per requested permission.
     */
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void permissionsAreAskedInOneBatchAndAllMustBeGrantedToStartP2PService() {
        LandingActivity activity = start(new Intent(Intent.ACTION_MAIN), false);
        // The activity must have asked once, for exactly its own permissions array and in that
        // order, because the result arrays below are matched to these positions.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(activity.permissions, asked);
        assertFalse(serviceStarted(P2PService.class));

        // Four results assume four requested permissions; one denial, here the second, is enough
        // to keep P2PService from starting.
        activity.onRequestPermissionsResult(LandingActivity.MULTIPLE_PERMISSIONS, asked, new int[]{GRANTED, DENIED, GRANTED, GRANTED});
        assertFalse(serviceStarted(P2PService.class));

        // A fresh activity handles the all-granted case but reuses the first activity's asked
        // array, which assumes every activity asks for the same list.
        activity = start(new Intent(Intent.ACTION_MAIN), false);
        activity.onRequestPermissionsResult(LandingActivity.MULTIPLE_PERMISSIONS, asked, new int[]{GRANTED, GRANTED, GRANTED, GRANTED});
        assertTrue(serviceStarted(P2PService.class));
    }

    @Test
    public void searchReportsNoPrinterThenSeveralWithBrandHints() {
        LandingActivity activity = launch();
        startSearch();
        // With nothing paired, the two strings are joined with no separator between them.
        assertEquals(activity.getString(R.string.no_printers_found) + activity.getString(R.string.no_printers_click),
                activity.textViewConnectionStatus.getText().toString());
        assertTrue(toolTipText(activity).contains("Direct-BH-Insta-xxxx"));

        // Headphones is paired to check that it is left out, so only two of the three devices are
        // listed.
        pair("BH-Insta 1", "Bluehive-Insta 2", "Headphones");
        // Three seconds of main-looper time let the search's posted and delayed updates reach the
        // list and the status text.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, P2PService.p2pList.size());
        assertEquals(activity.getString(R.string.select_printer), activity.textViewConnectionStatus.getText().toString());
        // The brand hint stays in the tooltip even after printers are found.
        assertTrue(toolTipText(activity).contains("Direct-BH-Insta-xxxx"));
    }

    @Test
    public void choosingAPrinterConnectsAndShowsWhatItReports() throws Exception {
        LandingActivity activity = launch();
        // The first printer's socket is taken before the search, so its behaviour is fixed before
        // any connect runs.
        BluetoothSocket socket = socketOf(pair("BH-Insta 1", "BH-Insta 2")[0]);
        // blockConnect holds connect(), so the intermediate connecting status can be checked
        // before the connection completes.
        shadowOf(socket).blockConnect();
        startSearch();
        // Values the printer would report, set before the click; the final assertions expect 745
        // to show battery_70 and this type with a camera to show the camera and shutter icons.
        PrintController.connectedPrinterType = 25;
        PrintController.cameraAvailable = true;
        PrintController.batteryLevel = 745;

        activity.textViewConnectionStatus.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.printer_list);
        // Index 1 is the second listed printer; its text is kept so both status lines can be
        // checked against it later.
        String chosen = (String) list.getAdapter().getItem(1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_printer_list_footer)).getText().toString().contains("BH-Insta"));
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(activity.getString(R.string.connecting_to) + " " + chosen, activity.textViewConnectionStatus.getText().toString());

        // Releasing connect lets the connection finish; waitFor then polls until a PrintController
        // exists.
        shadowOf(socket).unblockConnect();

        waitFor(() -> DeviceButtonListener.getPrintController() != null);
        assertEquals(activity.getString(R.string.printer_found), activity.textViewConnectionStatus.getText().toString());
        assertEquals(chosen, ((TextView) activity.findViewById(R.id.connectionMessage)).getText().toString());
        assertEquals(View.VISIBLE, activity.buttonConnectionStatus.getVisibility());
        assertEquals(R.drawable.battery_70, shadowOf(activity.buttonConnectionStatus.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.p2inch_camera, imageOf(activity, R.id.connectionIcon));
        assertEquals(R.drawable.icon_shutter, imageOf(activity, R.id.shutterIcon));
    }

    @Test
    public void failedConnectionShowsTheAlertOnce() throws Exception {
        LandingActivity activity = launch();
        // Closing the only printer's socket beforehand makes the connection attempt fail.
        socketOf(pair("BH-Insta 1")[0]).close();
        startSearch();
        choosePrinter(activity);
        // Wait for the attempt to end, then run three seconds of main-looper time so a second
        // alert, if one were posted, would also appear.
        waitFor(() -> !P2PService.widiConnectionInProgress);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        int alerts = 0;
        // Every dialog shown during the test is counted, not just the latest, so a repeated alert
        // would push the count above one.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                alerts++;
        assertEquals(1, alerts);
        // After the failure, the status falls back to asking for a printer choice.
        assertEquals(activity.getString(R.string.select_printer), activity.textViewConnectionStatus.getText().toString());
    }

    @Test
    public void tappingTheStatusWithNoPrinterOpensHelp() {
        LandingActivity activity = launch();
        startSearch();
        // With no printer connected, the status button leads to HelpActivity rather than a printer
        // list.
        activity.buttonConnectionStatus.performClick();
        assertEquals(HelpActivity.class.getName(), nextActivity());
    }

    static String toolTipText(LandingActivity activity) {
        // The tooltip's text view comes from the supertooltips library's own layout, hence that
        // library's R class.
        return ((TextView) activity.myToolTipView.findViewById(com.nhaarman.supertooltips.R.id.tooltip_contenttv)).getText().toString();
    }

    /** The socket that a connection to printer gets, for the test to set what the printer does. */
    static BluetoothSocket socketOf(BluetoothDevice printer) throws IOException {
        // The returned socket is the one the app's connection uses only if the app connects with
        // this same UUID.
        return printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    static int imageOf(LandingActivity activity, int id) {
        // Gives the resource id the view's drawable was created from, so tests compare ids rather
        // than drawable objects.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
