/*
 * Checks what the first launch of the landing screen does, then the replace flag of the zip
 * unpacker. The first test starts the screen twice. With no saved printer type it expects type 1
 * and the help screen. With type 3 saved it expects no help screen and type 3.
 */
package com.calravio.pickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.print.ppvp.PrintService;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** The app starts on the landing screen. */
public class LaunchTest extends LandingTestBase {

    @Test
    public void launchShowsLandingScreenAndOpensHelpOnFirstLaunchOnly() throws Exception {
        LandingActivity activity = start(new Intent(Intent.ACTION_MAIN), true);

        ViewPager pager = activity.findViewById(com.calravio.bluehive.R.id.viewPager);
        assertEquals(1, pager.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(com.calravio.bluehive.R.id.cameraButton).getVisibility());
        assertNotNull(activity.findViewById(com.calravio.bluehive.R.id.connectionIcon).getAnimation());
        assertEquals(0xFF25CBD3, activity.getWindow().getStatusBarColor());
        assertEquals(1, Constants.printerType);
        assertTrue(serviceStarted(PrintService.class));
        // The launch unpacks the stickit asset into the cache before the test checks this file.
        assertTrue(new File(app.getCacheDir(), "stickit/stickit_1.png").exists());
        assertEquals(HelpActivity.class.getName(), nextActivity());

        // commit writes synchronously, so the second start already reads type 3.
        app.getSharedPreferences(Constants.PRINTER_TYPE_PREFS, Context.MODE_PRIVATE).edit().putInt(Constants.PRINTER_TYPE_PREFS, 3).commit();
        start(new Intent(Intent.ACTION_MAIN), true);
        assertNull(nextActivity());
        assertEquals(3, Constants.printerType);
    }

    @Test
    public void unpackReplacesFilesUnlessToldToKeepThem() throws Exception {
        File sticker = new File(app.getCacheDir(), "stickers/stickers_1.png");
        Utils.unpackZipToCache(app, "stickers");
        // Remembers the unpacked size so that the later replacing unpack can be checked against
        // it.
        long size = sticker.length();
        try (FileWriter writer = new FileWriter(sticker)) {
            writer.write("changed");
        }
        // With replace false, the changed file must survive the unpack.
        Utils.unpackZipToCache(app, "stickers", false);
        assertEquals("changed", new String(Files.readAllBytes(sticker.toPath())));
        // The default replaces the file, restoring its original size.
        Utils.unpackZipToCache(app, "stickers");
        assertEquals(size, sticker.length());
    }
}
