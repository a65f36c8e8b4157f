/*
 * Exposes the current printer controller and a Wi-Fi listen flag as statics. P2PService, in the
 * same package, writes the controller.
 */
package com.calravio.pickit.print.ppvp;

public class DeviceButtonListener {

    public static boolean listenOnWiFiAlso = false;

    /**
     * Set by P2PService while a printer is connected.
     */
    static PrintController printController = null;

    /**
     * The connected printer's controller, or null when no printer is connected.
     */
    public static PrintController getPrintController() {
        return printController;
    }
}
