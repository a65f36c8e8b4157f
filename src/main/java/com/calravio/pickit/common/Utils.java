/*
 * Small helpers used across screens. unpackZipToCache streams each entry of a bundled zip asset
 * through copyFile into a cache folder named after the asset. setCornerRadius builds the radius
 * array for a GradientDrawable. showLollipopAlert shows the printer-connection alert.
 * checkUpdateAvailable compares the installed version code with StoreVersion's and answers through
 * a Handler message, so the caller gets the result on that handler's thread.
 */
package com.calravio.pickit.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import store.StoreVersion;

public class Utils {

    /**
     * Unpacks the asset NAME.zip into the cache folder NAME, replacing the files already there.
     */
    public static void unpackZipToCache(Context context, String name) {
        unpackZipToCache(context, name, true);
    }

    /**
     * Unpacks the asset NAME.zip into the cache folder NAME; with replace false, files already
     * unpacked are kept as they are.
     */
    public static void unpackZipToCache(Context context, String name, boolean replace) {
        // Entry paths resolve under cacheDir/name; after the stickers asset is unpacked,
        // LaunchTest finds cache/stickers/stickers_1.png.
        File folder = new File(context.getCacheDir(), name);
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(name + ".zip"))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                // Directory entries are skipped because the folders are made on demand below. With
                // replace false, a file that already exists is left untouched, as LaunchTest
                // checks.
                if (entry.isDirectory() || (!replace && file.exists()))
                    continue;
                // Creates any missing parent folders so that entries inside subfolders can be
                // written.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copyFile(zip, out);
                }
            }
        } catch (IOException e) {
            // A missing asset or a write error stops the unpack at that entry. Files written
            // before it stay, and the caller is not told.
            e.printStackTrace();
        }
    }

    public static void setCornerRadius(GradientDrawable drawable, float topLeft, float topRight,
                                       float bottomRight, float bottomLeft) {
        // GradientDrawable takes an x and a y radius per corner, clockwise from top-left, so each
        // corner value is written twice.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    /**
     * Copies in to out until in ends; closes neither.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
    }

    /**
     * Tells the user that the printer could not be connected.
     */
    public static void showLollipopAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(com.calravio.bluehive.R.string.cannot_connect)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sends handler a message whose what is 1 when the store has a newer version than the one
     * installed, else 0.
     */
    public static void checkUpdateAvailable(Context context, Handler handler) {
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            boolean newer = StoreVersion.newestVersionCode(installed) > installed.getLongVersionCode();
            handler.sendEmptyMessage(newer ? 1 : 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
