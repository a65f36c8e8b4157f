/*
 * Test base that drives LandingActivity through Robolectric controllers and fakes paired printers
 * with shadow Bluetooth devices. Tests call launch to get a resumed screen, then pair and
 * startSearch to fill the printer list, then choosePrinter and waitFor to connect. Every
 * controller is remembered so stop can pause them all. The search service is destroyed after each
 * test so its repeating pass does not run into the next test.
 */
package com.calravio.pickit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calravio.pickit.print.ppvp.P2PService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the landing screen as Android does, and the printer search as LandingActivity asks for
 * it, with Robolectric's Bluetooth standing in for the printers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LandingTestBase {

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<LandingActivity> controller;
    /**
     * Every landing controller a test built, kept so stop pauses them all even after controller is
     * reassigned.
     */
    List<ActivityController<LandingActivity>> started = new ArrayList<>();
    ServiceController<P2PService> search;

    /** Starts the landing screen as Android does; with grant, the permissions that it asks for are granted. */
    LandingActivity start(Intent intent, boolean grant) {
        controller = Robolectric.buildActivity(LandingActivity.class, intent);
        if (grant)
            shadowOf(app).grantPermissions(controller.get().permissions);
        started.add(controller);
        return controller.setup().get();
    }

    /** Starts it with the permissions granted and drops the first launch's help screen. */
    LandingActivity launch(Intent intent) {
        start(intent, true);
        // Empties the queue of started activities, so nextActivity in a test sees only what the
        // test itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    LandingActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Pairs the named devices with the phone. */
    BluetoothDevice[] pair(String... names) {
        Set<BluetoothDevice> paired = new HashSet<>();
        BluetoothDevice[] devices = new BluetoothDevice[names.length];
        for (int i = 0; i < names.length; i++) {
            // The address ends in the index, which gives distinct addresses for indexes 0 to 9.
            devices[i] = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(devices[i]).setName(names[i]);
            paired.add(devices[i]);
        }
        // Replaces the whole bonded set, so each call forgets the devices paired by earlier calls.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        return devices;
    }

    /** Starts P2PService, as LandingActivity asked Android to, and delivers what it reports. */
    void startSearch() {
        // startCommand runs one search pass at once; idle then delivers the handler messages that
        // pass posted.
        search = Robolectric.buildService(P2PService.class).create().startCommand(0, 1);
        idle();
    }

    /** Taps the status text and chooses the first printer that the dialog lists. */
    void choosePrinter(LandingActivity activity) {
        activity.textViewConnectionStatus.performClick();
        // Reads the list from the latest dialog, so the status tap must have opened the printer
        // dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(com.calravio.bluehive.R.id.printer_list);
        shadowOf(list).performItemClick(0);
        // Delivers the posted notices. The connect itself finishes on a worker thread, which is
        // why tests follow this with waitFor.
        idle();
    }

    /** The class name of the screen started last, or null. */
    String nextActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    boolean serviceStarted(Class<?> service) {
        for (Intent intent : shadowOf(app).getAllStartedServices())
            if (intent.getComponent().getClassName().equals(service.getName()))
                return true;
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work done off the main thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 10 ms, about two seconds, without failing; the caller's
        // next assertion then fails instead.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @After
    public void stop() {
        // Pauses every screen built during the test, then stops the repeating search.
        for (ActivityController<LandingActivity> landing : started)
            landing.pause();
        if (search != null)
            search.destroy();
    }
}
