/*
 * Runs the printer search as a started service. Each pass runs on the main looper: it rebuilds
 * p2pList from the paired devices whose names start with a brand name, notifies every registered
 * handler, then re-posts itself. startConnection connects on a worker thread and posts the outcome
 * back to the main looper. There the device moves into availableDevices, and a PrintController is
 * published through DeviceButtonListener. Handlers receive only an empty message, and screens then
 * read the static lists and flags directly. The brand names must be set before a Bluetooth pass
 * runs.
 */
package com.calravio.pickit.print.ppvp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Finds the paired printers, connects to the one chosen and tells every registered handler of
 * each change with an empty message. While started it searches again every SEARCH_INTERVAL_MS.
 * The lists and flags below change on the main thread only.
 */
public class P2PService extends Service {

    public static int printerType;
    public static String brandName;
    public static String brandName1;
    public static String brandName2;
    public static boolean useAccessoryMode;
    public static boolean disableWifiWidi;
    public static boolean useBluetoothMode;
    public static boolean appInitializationDone = false;

    /** The connected printer, at most one. */
    public static List<PrinterDevice> availableDevices = new ArrayList<>();
    /** The paired printers that are not connected, as PrinterDevice. */
    public static List<Object> p2pList = new ArrayList<>();
    /**
     * True from the start of startConnection until its outcome is posted back, so screens can show
     * a connecting state.
     */
    public static boolean widiConnectionInProgress = false;
    public static String connectingP2PDeviceName;
    /** Set when a connection fails; the landing screen clears it when it shows the alert. */
    public static boolean cannotConnect = false;

    /** Bluetooth connection type: the battery level is the one that PrintController reports. */
    static final int CONNECTION_TYPE_BLUETOOTH = 3;
    /**
     * Delay between passes; NavigationTest waits 3 seconds to see the status change after a pass.
     */
    static final long SEARCH_INTERVAL_MS = 3000;
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Receive message 0 on every change. Registering the same handler twice adds it only once.
     */
    private static final List<Handler> deviceListChangeHandlers = new ArrayList<>();

    /**
     * One paired printer. The device object is kept for creating the socket and for comparisons;
     * the name and battery level are for display.
     */
    public static class PrinterDevice {
        public String deviceName;
        public int batteryLevel = 0;
        public int connectionType = CONNECTION_TYPE_BLUETOOTH;
        final BluetoothDevice device;

        PrinterDevice(BluetoothDevice device) {
            this.device = device;
            deviceName = device.getName();
        }
    }

    /**
     * Posting to the main looper keeps the search passes on the thread that also applies
     * connection results to the static lists.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            if (useBluetoothMode)
                listPairedPrinters();
            notifyDeviceListChanged();
            // Re-posting at the end keeps a single pending pass. onStartCommand removes that pass
            // first, so a repeated start does not double the rate.
            searchHandler.postDelayed(this, SEARCH_INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        searchHandler.removeCallbacks(search);
        search.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        searchHandler.removeCallbacks(search);
        disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Lists the paired devices named after one of the brand names that are not connected, and
     * disconnects a connected printer that is no longer paired.
     */
    private static void listPairedPrinters() {
        Set<BluetoothDevice> paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // A connected printer that has since been unpaired is dropped before the list is rebuilt,
        // so it does not linger as connected.
        if (!availableDevices.isEmpty() && !paired.contains(availableDevices.get(0).device))
            disconnect();
        List<Object> printers = new ArrayList<>();
        for (BluetoothDevice device : paired) {
            String name = device.getName();
            // A device qualifies when its name starts with any of the three brand names and it is
            // not the connected printer. Paired devices with no name are skipped.
            if (name != null && (name.startsWith(brandName) || name.startsWith(brandName1) || name.startsWith(brandName2))
                    && (availableDevices.isEmpty() || !device.equals(availableDevices.get(0).device)))
                printers.add(new PrinterDevice(device));
        }
        // The list is replaced rather than edited, so code holding the old reference keeps the
        // previous pass.
        p2pList = printers;
    }

    private static void disconnect() {
        if (DeviceButtonListener.printController != null)
            DeviceButtonListener.printController.close();
        // Cleared after close so getPrintController reports no printer. The null check lets this
        // run when nothing is connected.
        DeviceButtonListener.printController = null;
        availableDevices.clear();
    }

    private static void notifyDeviceListChanged() {
        // Iterates over a copy so the registry can change while messages are being sent.
        for (Handler handler : new ArrayList<>(deviceListChangeHandlers))
            handler.sendEmptyMessage(0);
    }

    public static void registerDeviceListChangeHandler(Handler handler) {
        if (!deviceListChangeHandlers.contains(handler))
            deviceListChangeHandlers.add(handler);
    }

    public static void unRegisterDeviceListChangeHandler(Handler handler) {
        deviceListChangeHandlers.remove(handler);
    }

    /**
     * Connects to printer, a PrinterDevice of p2pList, over Bluetooth RFCOMM off the main thread.
     * Connected, it moves to availableDevices and gets a PrintController; failed, cannotConnect
     * is set. The handlers are told when the connection starts and when it ends.
     */
    public static void startConnection(Object printer) {
        final PrinterDevice printerDevice = (PrinterDevice) printer;
        widiConnectionInProgress = true;
        connectingP2PDeviceName = printerDevice.deviceName;
        // This first notice lets screens show which device is connecting before the blocking
        // connect begins.
        notifyDeviceListChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = printerDevice.device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    // connect blocks until the link is made or fails, which is why it runs on its
                    // own thread.
                    socket.connect();
                } catch (IOException e) {
                    e.printStackTrace();
                    socket = null;
                }
                final BluetoothSocket connected = socket;
                // The outcome is applied on the main looper, keeping every change to the statics
                // on the thread the search passes use.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected != null) {
                            DeviceButtonListener.printController = new PrintController(connected);
                            // Taking the device out of p2pList at once keeps it from showing as
                            // both connected and available until the next pass.
                            p2pList.remove(printerDevice);
                            availableDevices.add(printerDevice);
                        } else {
                            cannotConnect = true;
                        }
                        widiConnectionInProgress = false;
                        notifyDeviceListChanged();
                    }
                });
            }
        }).start();
    }
}
