/*
 * Wraps the Bluetooth socket of the connected printer. P2PService creates one per successful
 * connection and closes it on disconnect. What the printer reports is kept in public statics, so
 * screens can read it without holding the controller.
 */
package com.calravio.pickit.print.ppvp;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;

/**
 * The controller of the connected printer, over its Bluetooth socket. What the printer reports
 * about itself (type, camera, battery) is kept in the statics below.
 */
public class PrintController {

    public static int FIRMWARE_MAJOR_VERSION_MRVL;
    public static int FIRMWARE_MINOR_VERSION_MRVL;
    public static int FIRMWARE_MRVL_CHECKSUM;
    public static int FIRMWARE_MAJOR_VERSION_MRVL_3;
    public static int FIRMWARE_MINOR_VERSION_MRVL_3;
    public static int FIRMWARE_MRVL_CHECKSUM_3;
    public static int FIRMWARE_MAJOR_VERSION_MRVL_4;
    public static int FIRMWARE_MINOR_VERSION_MRVL_4;
    public static int FIRMWARE_MRVL_CHECKSUM_4;

    public static int connectedPrinterType = 0;
    /**
     * NavigationTest sets this before connecting, so that the mini shot button opens its screen
     * instead of showing a toast.
     */
    public static boolean cameraAvailable = false;
    public static int batteryLevel = 0;

    final BluetoothSocket socket;

    PrintController(BluetoothSocket socket) {
        this.socket = socket;
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
