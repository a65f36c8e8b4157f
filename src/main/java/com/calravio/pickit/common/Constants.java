/*
 * Holds app-wide settings as mutable statics: the preference and extra keys, and the printer type,
 * print size and copy limit that any screen may set.
 */
package com.calravio.pickit.common;

public class Constants {

    /**
     * Name of both the preference file and the key that hold the printer type.
     */
    public static final String PRINTER_TYPE_PREFS = "printer_type";
    /**
     * Intent extra with the file Uri, as a string, of the photo just taken.
     */
    public static final String CAMERA_CAPTURE_FILE_URI = "camera_capture_file_uri";

    public static int appPrinterType;
    public static int PRINT_WIDTH;
    public static int PRINT_HEIGHT;
    /**
     * LaunchTest expects 1 here when no printer type is saved, and the saved value once one is
     * stored.
     */
    public static int printerType;
    public static int maxCopies;

    public static void setPrinterType(int type) {
        printerType = type;
    }

    public static void setMaxCopies(int copies) {
        maxCopies = copies;
    }
}
