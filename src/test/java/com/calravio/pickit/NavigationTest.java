/*
 * Drives the landing screen's buttons, intents and lifecycle, and checks which screen each one
 * starts through the shadow application's queue of started activities. The tests cover the camera
 * round trip including process death, the connect panel, shared images, NFC tags, the gallery
 * extra, back handling, resume and the update check. png builds a tiny valid PNG. shownImage reads
 * the drawable of the view that a PickitActivity made its content.
 */
package com.calravio.pickit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravio.bluehive.R;
import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.connect.FacebookAlbumActivity;
import com.calravio.pickit.connect.InstagramActivity;
import com.calravio.pickit.gallery.GalleryActivity;
import com.calravio.pickit.gallery.GalleryScrollActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.PrintController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import store.StoreVersion;

/** What the landing screen opens, and what reaches it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest extends LandingTestBase {

    @Test
    public void cameraPhotoOpensItsPreviewAndACancelledOneNothing() throws Exception {
        LandingActivity activity = launch();
        activity.findViewById(R.id.cameraButton).performClick();
        // The camera intent carries an output Uri from the app's file provider, naming a .jpg file
        // in the folder the regex checks.
        Intent capture = shadowOf(app).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("com.calravio.bluehive.GenericFileProvider", output.getAuthority());
        assertTrue(output.getPath().matches(".*/Bluehive/[^/]+\\.jpg"));

        // A cancelled result starts nothing. Only RESULT_OK, after the file has been written,
        // opens the preview.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(nextActivity());

        // Writes a real PNG at the output Uri, as the camera app would, so the preview has an
        // image to decode.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(png());
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Building the preview from the same intent checks that its Uri extra decodes to a
        // drawable.
        assertNotNull(shownImage(Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get()));

        // Android kills the process while the camera app is open, then restores the screen.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Field tempFile = LandingActivity.class.getDeclaredField("tempFile");
        tempFile.setAccessible(true);
        // Clearing the static tempFile imitates the lost process. The restored screen must recover
        // the photo location from the saved bundle alone.
        tempFile.set(null, null);
        started.add(controller = Robolectric.buildActivity(LandingActivity.class).setup(saved));
        // The restored screen must start the preview with the same Uri string as before the
        // process died.
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(preview.getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI),
                shadowOf(app).getNextStartedActivity().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        LandingActivity activity = launch();
        // Buttons and expected screens pair by index. The help button and the connection icon both
        // open help; the info and product buttons both open info.
        int[] buttons = {R.id.galleryButton, R.id.helpButton, R.id.connectionIcon, R.id.infoButton, R.id.productButton};
        Class<?>[] screens = {GalleryActivity.class, HelpActivity.class, HelpActivity.class, InfoActivity.class, InfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // nextActivity takes the next entry from the queue, so each check sees only its own
            // click.
            assertEquals(screens[i].getName(), nextActivity());
        }
    }

    @Test
    public void miniShotNeedsAConnectedPrinterWithACamera() throws Exception {
        LandingActivity activity = launch();
        // Without a connected printer, the button only shows a toast and starts nothing.
        activity.findViewById(R.id.miniShotButton).performClick();
        assertEquals(activity.getString(R.string.minishot_only), ShadowToast.getTextOfLatestToast());
        assertNull(nextActivity());

        pair("BH-Insta 1");
        startSearch();
        // The camera flag is set before connecting, because the button also needs it to open its
        // screen.
        PrintController.cameraAvailable = true;
        choosePrinter(activity);
        // The connect runs on a worker thread, so the test polls until the controller is
        // published.
        waitFor(() -> DeviceButtonListener.getPrintController() != null);
        activity.findViewById(R.id.miniShotButton).performClick();
        assertEquals(ActionCapture.class.getName(), nextActivity());
    }

    @Test
    public void connectPanelOpensItsEntries() {
        LandingActivity activity = launch();
        activity.findViewById(R.id.connectButton).performClick();
        assertEquals(View.VISIBLE, activity.connectAppsLayout.getVisibility());
        activity.findViewById(R.id.textview_connect_cancel).performClick();
        assertEquals(View.GONE, activity.connectAppsLayout.getVisibility());

        activity.findViewById(R.id.layout_connect_facebook).performClick();
        assertEquals(FacebookAlbumActivity.class.getName(), nextActivity());
        activity.findViewById(R.id.layout_connect_instagram).performClick();
        assertEquals(InstagramActivity.class.getName(), nextActivity());

        activity.findViewById(R.id.layout_connect_googlephoto).performClick();
        // This entry attaches a coming-soon view, which is removed and cleared after about a
        // second.
        assertNotNull(activity.comingSoonView.getParent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(activity.comingSoonView);

        activity.findViewById(R.id.layout_connect_snapseed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text includes the app name, and its OK button opens a market page.
        assertTrue(((TextView) dialog.findViewById(R.id.textview_dialog_connect)).getText().toString()
                .contains(activity.getString(R.string.app_name)));
        dialog.findViewById(R.id.imageview_dialog_connect_message_ok).performClick();
        assertEquals(Uri.parse("market://details?id=com.niksoftware.snapseed"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void sharedImagesOpenThePreview() throws Exception {
        launch();
        Uri shared = Uri.parse("content://media/external/images/1");
        // Registers PNG bytes behind a content Uri, like a gallery image.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(png()));
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared));
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Content Uris are copied to a file first: the preview's data is a file path whose bytes
        // match the shared PNG.
        assertArrayEquals(png(), Files.readAllBytes(new File(preview.getData().getPath()).toPath()));
        assertNotNull(shownImage(Robolectric.buildActivity(PreviewActivity.class, preview).setup().get()));

        Uri file = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, file));
        // A file Uri is passed through unchanged, without a copy.
        assertEquals(file, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void nfcTagShowsItsFirstRecord() {
        launch();
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "hello".getBytes()));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message}));
        // The toast shows the payload of the first record after a fixed prefix.
        assertEquals("Found NFC: hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showGalleryOpensTheGalleryScroll() {
        launch();
        controller.newIntent(new Intent().putExtra("ShowGallery", true));
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryScrollActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery scroll is opened with load_type 3 for this extra.
        assertEquals(3, gallery.getIntExtra("load_type", 0));
    }

    @Test
    public void backClosesThePanelThenTheVideoThenLeaves() {
        LandingActivity activity = launch();
        activity.findViewById(R.id.connectButton).performClick();
        activity.video.start();
        // The first back press closes the open panel, and the video keeps playing. The second
        // stops the video without finishing the screen. Only the third leaves the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.connectAppsLayout.getVisibility());
        assertTrue(activity.video.isPlaying());
        activity.onBackPressed();
        assertFalse(activity.video.isPlaying());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeRedrawsTheStatusAndExitsWhenAsked() {
        LandingActivity activity = launch();
        startSearch();
        // While the screen is paused, the status keeps the no-printers message, although a pass
        // has since listed the new printer.
        controller.pause();
        pair("BH-Insta 1");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.no_printers_found) + activity.getString(R.string.no_printers_click),
                activity.textViewConnectionStatus.getText().toString());

        controller.resume();
        // Resume clears the status at once. The next pass, at most 3 s later, fills in the
        // select-printer prompt.
        assertEquals("", activity.textViewConnectionStatus.getText().toString());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.select_printer), activity.textViewConnectionStatus.getText().toString());

        controller.pause();
        PickitApplication.closeOnResume = true;
        // With closeOnResume set, resume clears the flag and schedules the exit as the next task
        // on the main looper.
        controller.resume();
        idle();
        assertFalse(PickitApplication.closeOnResume);
        assertEquals(SystemClock.uptimeMillis() + 500, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void updateCheckTellsWhetherTheStoreHasANewerVersion() {
        List<Integer> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        // With no newest code set, the first check must answer 0. Setting 2 makes the store newer
        // than the installed build, so the second check answers 1.
        Utils.checkUpdateAvailable(app, handler);
        StoreVersion.setNewestVersionCode(2L);
        Utils.checkUpdateAvailable(app, handler);
        // Resets the store value so it does not leak into other tests.
        StoreVersion.setNewestVersionCode(null);
        // Both answers are queued messages, so idle delivers them in call order before the
        // assertion.
        idle();
        assertEquals(Arrays.asList(0, 1), answers);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed losslessly gives valid PNG bytes small enough to compare
        // whole.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static Object shownImage(Activity screen) {
        // The first child of the content frame is the view that showImage set, so its drawable is
        // non-null only if the Uri decoded.
        return ((ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getDrawable();
    }
}
