/*
 * Runs the app's home screen. On creation it sets static printer settings, requests runtime
 * permissions, starts the printer connection and print services, unpacks bundled asset archives,
 * and sends taps on its buttons to camera capture, gallery, help, info, album screens and
 * companion-app launches. Printer status arrives as messages from P2PService on
 * deviceListChangedHandler, which is registered in onResume and removed in onPause; each message
 * updates printerFound, the status text, a tooltip, the battery icon and the connected-device
 * icon. printerFound and searchRetries together decide when the status text and tooltip are
 * redrawn. Tapping the status while several printers are listed opens a chooser that starts a
 * connection. Shared images are copied to a file when needed and passed to the preview screen, and
 * photos from the system camera go to the camera preview screen.
 */
package com.calravio.pickit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.calravio.pickit.ActionCapture.ActionCapture;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.LargeImageOpener;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.AutoResizeTextView;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.connect.FacebookAlbumActivity;
import com.calravio.pickit.connect.InstagramActivity;
import com.calravio.pickit.gallery.GalleryActivity;
import com.calravio.pickit.gallery.GalleryScrollActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.ppvp.DeviceButtonListener;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintController;
import com.calravio.pickit.print.ppvp.PrintService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click and touch listener, so one onClick switch serves the fixed
 * buttons, the pager buttons, the connect-apps panel and the tooltip, and one onTouch dismisses
 * the tooltip.
 */
public class LandingActivity extends PickitActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Status button whose background shows the battery drawable chosen by setBatteryIcon; it
     * blinks with the fade animation when the level falls in the lowest branch.
     */
    Button buttonConnectionStatus;
    /**
     * Shown behind the status button only in the lowest battery branch, and hidden again for every
     * other level.
     */
    Button buttonConnectionStatusBack;
    /**
     * fade blinks the low-battery icon. fadeOut, with fill-after, plays once on the status text
     * for connecting and select-printer messages and for a printer already found in onResume.
     */
    Animation fade;
    Animation fadeOut;

    TextView textViewConnectionStatus;
    /**
     * Copy of P2PService.availableDevices from the last handler message; checkConnectedDevice
     * reads the name of its first element.
     */
    List<P2PService.PrinterDevice> printerDeviceList;
    /**
     * Snapshot of P2PService.p2pList taken while several printers are listed. Its elements are
     * read as WifiP2pDevice or PrinterDevice, and the chooser dialog indexes it by list position.
     */
    List<Object> p2pList;
    List<Object> bluetoothList;
    /**
     * The device-list handler returns at once while this is non-null; showConnectApps clears it
     * when its dialog closes.
     */
    AlertDialog alert;
    /**
     * Panel of connect targets, shown by the connect button and hidden by its cancel text or the
     * back key.
     */
    RelativeLayout connectAppsLayout;

    /**
     * printerFound holds one of these. UNKNOWN is set on resume and after a printer is chosen,
     * which forces the next device-list message to redraw.
     */
    static final int PRINTER_FIND_STATUS_UNKNOWN = 0;
    static final int PRINTER_FIND_STATUS_NOTFOUND = 1;
    static final int PRINTER_FIND_STATUS_FOUND = 2;
    static final int PRINTER_FIND_STATUS_MULTIPLEFOUND = 3;
    /**
     * Current status state. The handler redraws the text and tooltip only when a message moves it
     * to a different state or the retry count runs out.
     */
    int printerFound = PRINTER_FIND_STATUS_UNKNOWN;
    /**
     * Countdown of handler messages that stay in the multiple or not-found state. A redraw resets
     * it to 3 for multiple printers and to 5 for none, and onResume sets it back to 5.
     */
    int searchRetries = 5;
    WifiManager wifi;

    /**
     * Request code for the system camera capture, matched in onActivityResult.
     */
    private static final int TAKE_PHOTO_CODE = 1;
    /**
     * Target file of the current capture. Being static, it survives activity recreation within one
     * process; it is also put into the saved state for a new process.
     */
    private static File tempFile;

    /**
     * Package names for the companion apps. selectedPackage and the list positions in
     * showConnectApps index into this array.
     */
    final String[] packageNames =
            {
                    "com.wantu.activity",
                    "cn.jingling.motu.photowonder",
                    "com.niksoftware.snapseed",
                    "com.dhqsolutions.enjoyphoto"
            };

    /**
     * Display names in the same order as packageNames; showConnectApps shows them as rows, so row
     * i launches packageNames[i].
     */
    final String[] items =
            {
                    "FotoRus",
                    "Photo Wonder",
                    "Snapseed",
                    "Photo Effects Pro"
            };
    ViewPager pager = null;
    VideoView video = null;

    /**
     * The floating image shown by showComingSoon, or null when none is on screen.
     */
    ImageView comingSoonView = null;
    /**
     * Index into packageNames. The connect-panel cases in onClick set it right before startConnect
     * reads it.
     */
    int selectedPackage = 0;
    boolean showingForFirstTime = true;
    boolean wifiOffAlreadyShown = true;

    /**
     * Cleared when any permission in the MULTIPLE_PERMISSIONS request is denied;
     * onRequestPermissionsResult starts P2PService only while it is true.
     */
    boolean appPermissionsGranted = true;
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Set by MenuAdapter when it inflates the first pager page, not by onCreate.
     */
    LinearLayout minishotButton;
    ImageView minishotButtonImage;
    /**
     * The one tooltip on screen, or null. showToolTip, onTouch, onClick and the handler all remove
     * it before replacing or clearing it.
     */
    ToolTipView myToolTipView;
    ToolTipRelativeLayout toolTipRelativeLayout;
    /**
     * When false the camera button uses the system image-capture intent; when true it launches a
     * separate app by package name.
     */
    boolean useLollicam = false;
    /**
     * Endless pulse for the connection icon. checkConnectedDevice restarts it only when the icon
     * has no animation, so the pulse is not restarted on every message.
     */
    Animation scaleAnimation = null;
    /**
     * Permissions asked for together under MULTIPLE_PERMISSIONS; only those not yet granted are
     * requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when every entry of permissions is already granted. Otherwise it requests
     * just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult with requestCode MULTIPLE_PERMISSIONS. For example, if only
     * CAMERA is missing, the request holds that single permission.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending capture file when the process was recreated while the camera app
        // was open, so onActivityResult can still find the photo.
        if (savedInstanceState != null)
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        setContentView(com.calravio.bluehive.R.layout.activity_landing);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Change the color of status bar for Lollipop or later
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF25CBD3);
        }
        // Static printer and brand settings for P2PService, Constants and PrintController are
        // written here, before the services are started further down.
        P2PService.printerType = 0;
        P2PService.brandName = "BH-Insta";
        P2PService.brandName1 = "Bluehive-Insta";
        P2PService.brandName2 = "BH-Insta";
        P2PService.useAccessoryMode = true;
        P2PService.disableWifiWidi = true;
        P2PService.useBluetoothMode = true;

        Constants.appPrinterType = 1;
        Constants.PRINT_WIDTH = 896;
        Constants.PRINT_HEIGHT = 896;

        PrintController.FIRMWARE_MAJOR_VERSION_MRVL = 4;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL = 6;
        PrintController.FIRMWARE_MRVL_CHECKSUM = 0;

        PrintController.FIRMWARE_MAJOR_VERSION_MRVL_3 = 3;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL_3 = 3;
        PrintController.FIRMWARE_MRVL_CHECKSUM_3 = 29580;
        PrintController.FIRMWARE_MAJOR_VERSION_MRVL_4 = 3;
        PrintController.FIRMWARE_MINOR_VERSION_MRVL_4 = 3;
        PrintController.FIRMWARE_MRVL_CHECKSUM_4 = 34170;

        // The stored printer type uses the prefs file name as its key too, and falls back to 1
        // when nothing is saved.
        SharedPreferences sp = getSharedPreferences(Constants.PRINTER_TYPE_PREFS, Context.MODE_PRIVATE);
        Constants.setPrinterType(sp.getInt(Constants.PRINTER_TYPE_PREFS, 1));
        Constants.setMaxCopies(5);

        DeviceButtonListener.listenOnWiFiAlso = true;

        // The status button and status text share the click path that opens the printer chooser or
        // the help screen.
        buttonConnectionStatus = (Button) this.findViewById(com.calravio.bluehive.R.id.connectionStatusButton);
        buttonConnectionStatusBack = (Button) this.findViewById(com.calravio.bluehive.R.id.connectionStatusButtonBack);
        textViewConnectionStatus = (TextView) this.findViewById(com.calravio.bluehive.R.id.textview_connection);
        buttonConnectionStatus.setOnClickListener(this);
        textViewConnectionStatus.setOnClickListener(this);

        Button infoButton = (Button) this.findViewById(com.calravio.bluehive.R.id.infoButton);
        infoButton.setOnClickListener(this);

        Button helpButton = (Button) this.findViewById(com.calravio.bluehive.R.id.helpButton);
        helpButton.setOnClickListener(this);


        pager = (ViewPager) findViewById(com.calravio.bluehive.R.id.viewPager);
        // MenuAdapter attaches the activity as click listener to the buttons it inflates.
        pager.setAdapter(new MenuAdapter());

        video = (VideoView) this.findViewById(com.calravio.bluehive.R.id.videoPlayer);

        connectAppsLayout = (RelativeLayout) findViewById(com.calravio.bluehive.R.id.layout_connect_apps);
        // Cancel hides the connect panel. The other rows open an album screen, show the
        // coming-soon badge or open the companion-app dialog.
        findViewById(com.calravio.bluehive.R.id.textview_connect_cancel).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_facebook).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_instagram).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_googlephoto).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_fotorus).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_photowonder).setOnClickListener(this);
        findViewById(com.calravio.bluehive.R.id.layout_connect_snapseed).setOnClickListener(this);

        // P2PService starts now only when all permissions are already granted; otherwise
        // onRequestPermissionsResult starts it after the user answers. PrintService is started in
        // either case.
        if(checkPermissions()) {
            Log.d("test", "STARTING BT");
            Intent i = new Intent(this, P2PService.class);
            startService(i);
        }
        Intent i = new Intent(this, PrintService.class);
        startService(i);

        // Each call unpacks a bundled archive of the given name into the cache; the last call
        // passes false as an extra argument to the helper.
        Utils.unpackZipToCache(this, "stickers");
        Utils.unpackZipToCache(this, "frames");
        Utils.unpackZipToCache(this, "collage");
        Utils.unpackZipToCache(this, "birthday");
        Utils.unpackZipToCache(this, "christmas");
        Utils.unpackZipToCache(this, "newyr");
        Utils.unpackZipToCache(this, "backgrounds");
        Utils.unpackZipToCache(this, "borders");
        Utils.unpackZipToCache(this, "filteroverlayimages");
        Utils.unpackZipToCache(this, "bizCards");
        Utils.unpackZipToCache(this, "stickit", false);
        fade = AnimationUtils.loadAnimation(this, R.anim.fade);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_in_out_once);
        // Keeps the final state of the one-shot animation once it ends.
        fadeOut.setFillAfter(true);

        toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(com.calravio.bluehive.R.id.activity_main_tooltipRelativeLayout);
        // Touches on the tooltip layer and on the container go to onTouch, which removes any open
        // tooltip.
        toolTipRelativeLayout.setOnTouchListener(this);
        myToolTipView = null;
        alert = null;

        findViewById(com.calravio.bluehive.R.id.container).setOnTouchListener(this);

        // Handles the launching intent here; later intents to the running activity arrive through
        // onNewIntent.
        handleIntent(getIntent());

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs the Base64 of each signing certificate's SHA-1 digest; "SHA" names SHA-1.
            // Base64.DEFAULT ends the string with a newline. Failures are only printed.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i("test", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BTPermissionCheckHandler.sendEmptyMessage(0);

        // These locals are looked up in the activity view. The minishotButton local shadows the
        // field of the same name that MenuAdapter sets.
        View cameraButton = findViewById(com.calravio.bluehive.R.id.cameraButton);
        View galleryButton = findViewById(com.calravio.bluehive.R.id.galleryButton);
        View minishotButton = findViewById(com.calravio.bluehive.R.id.miniShotButton);
        View connectButton = findViewById(com.calravio.bluehive.R.id.connectButton);
        View productButton = findViewById(com.calravio.bluehive.R.id.productButton);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        minishotButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        productButton.setOnClickListener(this);

        // Both buttons get a translucent white fill. The camera button gets radius 30 on the first
        // two corner arguments of Utils.setCornerRadius, and the product button gets it on the
        // last two.
        GradientDrawable gradCameraButton = new GradientDrawable();
        gradCameraButton.setColor(0x40FFFFFF);
        int r = 30;
        Utils.setCornerRadius(gradCameraButton, r,r, 0, 0);
        cameraButton.setBackground(gradCameraButton);

        GradientDrawable gradProductButton = new GradientDrawable();
        gradProductButton.setColor(0x40FFFFFF);
        Utils.setCornerRadius(gradProductButton, 0,0, r, r);
        productButton.setBackground(gradProductButton);

        // Scales from 1.0 to 1.1 about the view centre over 1000 ms, then back, forever, giving
        // the connection icon its pulse.
        scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);

        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        ImageView connectionImage = (ImageView) findViewById(com.calravio.bluehive.R.id.connectionIcon);
        connectionImage.startAnimation(scaleAnimation);
        connectionImage.setOnClickListener(this);

        // Marks setup as finished for P2PService once all static settings and services above are
        // in place.
        P2PService.appInitializationDone = true;
        // Runs last, so on first launch the help screen opens on top of a fully set up landing
        // screen.
        checkFirstTime();
    }

    /**
     * Shows the help screen only while the flag is absent from the default preferences. The flag
     * is committed synchronously before launching, so an exit right after this still counts as
     * started.
     */
    void checkFirstTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean previouslyStarted = prefs.getBoolean("first_time_opened", false);
        if (!previouslyStarted) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("first_time_opened", true);
            edit.commit();
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
            overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
        }
    }

    @Override
    @TargetApi(14)
    public void onClick(View v) {

        // The tooltip, the status button and the status text reach this block; the status button
        // and text have no case in the switch below. With several printers it opens the chooser,
        // with none it opens help, and in other states it does nothing.
        if (v == myToolTipView || v == buttonConnectionStatus || v == textViewConnectionStatus) {
            if (printerFound == PRINTER_FIND_STATUS_MULTIPLEFOUND) {
                if (p2pList != null) {
                    List<String> printerList = new ArrayList<String>();
                    // Names are added in p2pList order, so a chooser row index matches the p2pList
                    // index used to connect. Each element is first cast to WifiP2pDevice; when
                    // that cast throws, it is read as a PrinterDevice.
                    for (Object device : p2pList) {
                        try {
                            printerList.add(((WifiP2pDevice) device).deviceName);
                        } catch (Exception ex) {
                            printerList.add(((P2PService.PrinterDevice) device).deviceName);
                        }
                    }
                    showDialog(this, printerList);
                    if (myToolTipView != null)
                        myToolTipView.remove();
                    myToolTipView = null;
                }
            } else if (printerFound == PRINTER_FIND_STATUS_NOTFOUND) {
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
            }

        }

        switch (v.getId()) {
            case com.calravio.bluehive.R.id.cameraButton:
                if(!useLollicam) {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // A new dated file is made for every capture and kept in the static tempFile
                    // for onActivityResult.
                    tempFile = getTempFile(this);
                    // getUriForFile needs a provider declared with this authority whose paths
                    // cover the file; otherwise it throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile(this, "com.calravio.bluehive.GenericFileProvider", tempFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // setFlags replaces any flags already on the intent with this single grant.
                    cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
                    overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                }
                else {
                    String packageName = "com.calravio.lollicam";
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // A missing app gives a null launch intent. Then the store app is tried
                    // through a market URI, and if no activity handles that, the store web page.
                    if (launchIntent != null) {
                        launchIntent.setData(Uri.parse("com.calravio.instant"));
                        startActivity(launchIntent);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }
                break;

            case com.calravio.bluehive.R.id.galleryButton:
                Intent imageGalleryIntent = new Intent(this, GalleryActivity.class);
                startActivity(imageGalleryIntent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;

            case com.calravio.bluehive.R.id.helpButton:
            case com.calravio.bluehive.R.id.connectionIcon:
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.miniShotButton:
                try {
                    // The capture screen opens only while a print controller exists and the
                    // printer reports a camera; otherwise a toast states the requirement.
                    if (DeviceButtonListener.getPrintController() != null
                            && PrintController.cameraAvailable) {
                        Intent actionCaptureIntent = new Intent(this, ActionCapture.class);
                        startActivity(actionCaptureIntent);
                        overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                    } else {
                        Toast.makeText(this, getApplicationContext().getString(R.string.minishot_only), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case com.calravio.bluehive.R.id.connectButton:
                // Shows the connect panel over the screen; onBackPressed and the cancel text hide
                // it.
                connectAppsLayout.setVisibility(View.VISIBLE);
                break;

            case com.calravio.bluehive.R.id.productButton:
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.stickitButton:
                showComingSoon(v);
                break;
            case com.calravio.bluehive.R.id.infoButton:
                Intent settingintent = new Intent(this, InfoActivity.class);
                startActivity(settingintent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.textview_connect_cancel:
                connectAppsLayout.setVisibility(View.GONE);
                break;
            case com.calravio.bluehive.R.id.diyButton:
                showComingSoon(v);
                break;
            case com.calravio.bluehive.R.id.shopButton:
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                webViewIntent.putExtra("url", "http://www.shop.example/mw/goods/list.asp?gnb=4&cate=338");
                startActivity(webViewIntent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.layout_connect_facebook:
                Intent fbintent = new Intent(this, FacebookAlbumActivity.class);
                startActivity(fbintent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.layout_connect_instagram:
                Intent instaintent = new Intent(this, InstagramActivity.class);
                startActivity(instaintent);
                overridePendingTransition(com.calravio.bluehive.R.anim.slide_up, com.calravio.bluehive.R.anim.slide_down);
                break;
            case com.calravio.bluehive.R.id.layout_connect_googlephoto:
                showComingSoon(v);
                break;
            // Each companion-app row sets the index into packageNames first, because
            // startConnect's OK handler reads selectedPackage when tapped.
            case com.calravio.bluehive.R.id.layout_connect_fotorus:
                selectedPackage = 0;
                startConnect();
                break;
            case com.calravio.bluehive.R.id.layout_connect_photowonder:
                selectedPackage = 1;
                startConnect();
                break;
            case com.calravio.bluehive.R.id.layout_connect_snapseed:
                selectedPackage = 2;
                startConnect();
                break;
            // Tapping the video layer stops playback and hides it, the same as the back key does
            // while it plays.
            case com.calravio.bluehive.R.id.layout_videoPlayer:
                video.stopPlayback();
                findViewById(com.calravio.bluehive.R.id.layout_videoPlayer).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the status button background from the first available device's battery value. When
     * that device has connectionType 3, the value comes from PrintController.batteryLevel instead;
     * any failure there keeps the device's own value. Does nothing when no device is available.
     */
    void setBatteryIcon() {
        try {
            if (P2PService.availableDevices.size() > 0) {
                int batteryLevel = P2PService.availableDevices.get(0).batteryLevel;
                try {
                    if (P2PService.availableDevices.get(0).connectionType == 3) {
                        DeviceButtonListener.getPrintController();
                        batteryLevel = PrintController.batteryLevel;
                    }
                } catch (Exception e) {}
                // Stops any earlier low-battery blink and hides the back layer before the new icon
                // is chosen, so only the lowest branch brings them back.
                buttonConnectionStatus.clearAnimation();
                buttonConnectionStatusBack.setVisibility(View.INVISIBLE);
                // Ranges are tested in order and the first match wins, so shared bounds go to the
                // lower icon. For example, 700 gives battery_20, 710 battery_30, 712 battery_40
                // and 790 battery_100. Zero or negative values match nothing and fall to the last
                // branch.
                if (batteryLevel > 0 && batteryLevel <= 700)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_20);
                else if (batteryLevel >= 700 && batteryLevel <= 710)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_30);
                else if (batteryLevel >= 710 && batteryLevel <= 720)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_40);
                else if (batteryLevel >= 720 && batteryLevel <= 730)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_50);
                else if (batteryLevel >= 730 && batteryLevel <= 740)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_60);
                else if (batteryLevel >= 740 && batteryLevel <= 750)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_70);
                else if (batteryLevel >= 750 && batteryLevel <= 765)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_80);
                else if (batteryLevel >= 765 && batteryLevel <= 780)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_90);
                else if (batteryLevel >= 780 && batteryLevel <= 785)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_100);
                else if (batteryLevel >= 785)
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_100);
                else {
                    // The lowest branch shows the back layer and blinks the button with
                    // battery_10.
                    buttonConnectionStatusBack.setVisibility(View.VISIBLE);
                    buttonConnectionStatus.startAnimation(fade);
                    buttonConnectionStatus.setBackgroundResource(com.calravio.bluehive.R.drawable.battery_10);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread, and can touch views. P2PService posts to it while it is
     * registered between onResume and onPause.
     */
    Handler deviceListChangedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (alert != null)
                    return;
                // Branch order sets priority: a connected printer first, then a failed connection,
                // then a connection in progress, then a list of printers to pick from, and last
                // none found.
                printerDeviceList = P2PService.availableDevices;
                boolean printerConnected = false;
                if (printerDeviceList != null && printerDeviceList.size() > 0)
                    printerConnected = true;
                if (printerConnected) {
                    // Text and tooltip change only on the move into FOUND; the battery icon is
                    // refreshed on every message while connected.
                    if (printerFound != PRINTER_FIND_STATUS_FOUND) {
                        printerFound = PRINTER_FIND_STATUS_FOUND;
                        textViewConnectionStatus.setText(R.string.printer_found);
                        textViewConnectionStatus.setAnimation(null);
                        if (myToolTipView != null) {
                            myToolTipView.remove();
                            myToolTipView = null;
                        }
                    }
                    setBatteryIcon();
                }
                else {
                    if(P2PService.cannotConnect) {
                        // The flag is cleared before the alert is shown, so each failure the
                        // service flags produces one alert.
                        P2PService.cannotConnect = false;
                        Utils.showLollipopAlert(LandingActivity.this);
                    }
                    else if(P2PService.widiConnectionInProgress ) {
                        // fadeOut is started on every message while connecting, so the text keeps
                        // reappearing until the state changes.
                        String txt = getString(com.calravio.bluehive.R.string.connecting_to) + " " + P2PService.connectingP2PDeviceName;
                        textViewConnectionStatus.setText(txt);
                        textViewConnectionStatus.startAnimation(fadeOut);
                        if(myToolTipView != null) {
                            myToolTipView.remove();
                            myToolTipView = null;
                        }
                    }
                    else if (P2PService.p2pList.size() > 0) {
                        // Worked count: after onResume (UNKNOWN, 5), the first message with listed
                        // printers makes it 4, changes state, redraws and sets 3. The following
                        // messages make it 2, 1, then 0, and that third message redraws again and
                        // sets 3.
                        searchRetries--;
                        p2pList = P2PService.p2pList;
                        if (printerFound != PRINTER_FIND_STATUS_MULTIPLEFOUND || searchRetries <= 0) {
                            printerFound = PRINTER_FIND_STATUS_MULTIPLEFOUND;
                            searchRetries = 3;
                            String selPrinter = getString(com.calravio.bluehive.R.string.select_printer);
                            textViewConnectionStatus.setText(selPrinter);
                            textViewConnectionStatus.startAnimation(fadeOut);
                            String tipstr = getString(com.calravio.bluehive.R.string.multiple_connect_hint);
                            // Puts the configured brand name in place of the placeholder device
                            // name in the hint text.
                            tipstr = tipstr.replace("Direct-Pickit-xxxx", "Direct-" + P2PService.brandName + "-xxxx");
                            showToolTip(tipstr, com.calravio.bluehive.R.id.connectionStatusButton);
                        }
                    }
                    else if (P2PService.p2pList.size() > 0) {
                        searchRetries--;
                        p2pList = P2PService.p2pList;
                        if (printerFound != PRINTER_FIND_STATUS_MULTIPLEFOUND || searchRetries <= 0) {
                            printerFound = PRINTER_FIND_STATUS_MULTIPLEFOUND;
                            searchRetries = 3;
                            String s = getString(com.calravio.bluehive.R.string.multiple_printers_available);
                            textViewConnectionStatus.setText(s);
                            textViewConnectionStatus.startAnimation(fadeOut);
                            String tipstr = getString(com.calravio.bluehive.R.string.multiple_connect_hint);
                            tipstr = tipstr.replace("Direct-Pickit-xxxx", "Direct-" + P2PService.brandName + "-xxxx");
                            showToolTip(tipstr, com.calravio.bluehive.R.id.connectionStatusButton);
                        }
                    }
                    else {
                        // Here the count resets to 5. For example, after onResume (printerFound
                        // UNKNOWN, searchRetries 5) the first empty message redraws at once and
                        // sets 5. The next five empty messages count 4, 3, 2, 1, 0, and the fifth
                        // redraws again.
                        searchRetries--;
                        if (printerFound != PRINTER_FIND_STATUS_NOTFOUND || searchRetries <= 0) {
                            printerFound = PRINTER_FIND_STATUS_NOTFOUND;
                            searchRetries = 5;
                            String s = getString(com.calravio.bluehive.R.string.no_printers_found) + getString(R.string.no_printers_click);
                            textViewConnectionStatus.setText(s);
                            String hint = getString(com.calravio.bluehive.R.string.connect_to_wifi_hint) + " (PWD: 12345678)";
                            hint = hint.replace("Direct-Pickit-xxxx", "Direct-" + P2PService.brandName + "-xxxx");
                            showToolTip(hint, com.calravio.bluehive.R.id.connectionStatusButton);
                        }
                    }
                }
                // Both checks run after every message, connected or not, so the shutter and device
                // icons follow the state set above.
                checkMiniShotButton();
                checkConnectedDevice();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Ends the whole process at once; no further activity callbacks run.
     */
    void forceExit() {
        Log.d("test", "Force exit");
        System.exit(0);
    }

    @Override
    protected void onResume() {
        // The flag is cleared before the exit is posted, so it triggers once. The exit fires 500
        // ms later, after onResume has returned.
        if (PickitApplication.closeOnResume) {
            Log.d("test", "Calling System.exit in LandingActivity...");
            PickitApplication.closeOnResume = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceExit();
                }
            }, 500);
        }

        super.onResume();
        // Any intro video layer left visible is hidden whenever the screen returns.
        findViewById(com.calravio.bluehive.R.id.layout_videoPlayer).setVisibility(View.GONE);

        // printerFound goes back to UNKNOWN so that the next handler message counts as a state
        // change and redraws the status text. searchRetries goes back to its starting 5.
        printerFound = PRINTER_FIND_STATUS_UNKNOWN;
        searchRetries = 5;
        // Clears the status text so stale text does not show before the first handler message.
        textViewConnectionStatus.setText("");

        // Paired with the unregister in onPause; while registered, the service can post
        // device-list changes here.
        P2PService.registerDeviceListChangeHandler(deviceListChangedHandler);
        try {
            // When a printer is already available, shows the found state at once instead of
            // waiting for the next message. An empty or failing read leaves the text blank.
            if (P2PService.availableDevices.size() > 0) {
                textViewConnectionStatus.setText(R.string.printer_found);
                textViewConnectionStatus.startAnimation(fadeOut);
                setBatteryIcon();
            }
        } catch (Exception ex) {
        }

        // The update check gets a handler that ignores its reply.
        Utils.checkUpdateAvailable(this, new Handler () {

            @Override
            public void handleMessage(Message msg) {
            }
        });

        // Refreshes the shutter and device icons for the state as reset above.
        checkMiniShotButton();
        checkConnectedDevice();
    }

    @Override
    protected void onPause() {
        // Stops handler updates while the activity is not in the foreground.
        P2PService.unRegisterDeviceListChangeHandler(deviceListChangedHandler);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tempFile is static, so it is lost with the process while the camera app is open.
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    public void onDestroy() {
        Log.d("test", "Minishot onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed captures are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO_CODE:
                    // Asks the media scanner to index the new photo so other apps see it, then
                    // opens the camera preview with the file URI as a string extra.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile)));
                    // Errors as well as exceptions are caught, so a failure starting the preview
                    // leaves the landing screen showing.
                    try {
                        String curImgURI = Uri.fromFile(tempFile).toString();
                        Intent previewIntent = new Intent();
                        previewIntent.setClass(this, CameraPreviewActivity.class);
                        previewIntent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, curImgURI);
                        startActivity(previewIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } catch (Error er) {
                        er.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a file in a folder named after the app at the root of external storage; mkdir creates
     * only that last folder. The name is the day, abbreviated month, year, an underscore and
     * 24-hour time to the second, so two captures within the same second get the same name.
     */
    private File getTempFile(Context context) {

        File path = new File(Environment
                .getExternalStorageDirectory(), context.getString(R.string.app_name));
        if (!path.exists()) {
            path.mkdir();
        }
        String filename = DateFormat.format("ddMMMyyyy_HHmmss", new Date()).toString();
        File file = new File(path, filename + ".jpg");
        return file;
    }

    /**
     * Keeps at most one tooltip: any old one is removed before a new one is attached to the view
     * with the given id. A tap on the tooltip goes to onClick with the tooltip view, which reaches
     * the status block there.
     */
    private void showToolTip(String txt, int id) {
        if (myToolTipView != null)
            myToolTipView.remove();
        myToolTipView = toolTipRelativeLayout.showToolTipForViewResId(this,
                new ToolTip().withText(txt).withAnimationType(ToolTip.AnimationType.FROM_TOP), id);
        myToolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
            @Override
            public void onToolTipViewClicked(ToolTipView toolTipView) {
                onClick(toolTipView);
            }
        });
    }

    /**
     * Any touch while a tooltip is open removes it and consumes the event; with no tooltip, the
     * event is passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if (myToolTipView != null) {
            myToolTipView.remove();
            myToolTipView = null;
            ret = true;
        }
        return ret;
    }

    @SuppressLint("InlinedApi")
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Log.d("test", "New intent: " + action + ", " + intent);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);

            // Reads only the first record of the first message and turns its payload bytes into a
            // string with the platform default charset.
            NdefMessage relayMessage = (NdefMessage) rawMsgs[0];
            NdefRecord relayRecord = relayMessage.getRecords()[0];
            String data = new String(relayRecord.getPayload());

            Log.d("test", "TAG DISCOVERED: " + data);
            Toast.makeText(this, "Found NFC: " + data, Toast.LENGTH_SHORT).show();
        }
        else if(intent.getBooleanExtra("ShowGallery", false)) {
            Intent previewIntent = new Intent();
            previewIntent.setClass(this, GalleryScrollActivity.class);
            previewIntent.putExtra("load_type", 3);
            startActivity(previewIntent);
        }
        else{
            startIntent(intent);
        }
    }

    /**
     * Acts only on ACTION_SEND intents with an image MIME type; other intents pass through with no
     * effect. The shared image ends up as a URI set as data on the intent for PreviewActivity.
     */
    void startIntent(Intent intent) {
        Log.d("test", "LANDINGACTIVITY: START INTENT " + intent);
        try {
            String action = intent.getAction();
            String type = intent.getType();
            if (type != null) {
                if (Intent.ACTION_SEND.equals(action)) {
                    Log.d("test", "LANDINGACTIVITY: ACTION_SEND");
                    if (type.startsWith("image/")) {
                        // Any exception on the way, including a missing stream extra, is caught at
                        // the end and only printed, so nothing opens.
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        Log.d("test", "LANDINGACTIVITY: INTENT image/" + imageUri);
                        // URIs containing that package name are turned into a real path and
                        // rebuilt under the public DCIM folder. For a path ending in
                        // DCIM/Camera/a.jpg, the part after DCIM/ is Camera/a.jpg, which is
                        // appended to the DCIM folder path. If the path has no DCIM/, indexOf
                        // gives -1 and the cut starts at index 4.
                        if (imageUri.toString().contains("com.calravio.lollicam")) {
                            imageUri = Uri.parse(LargeImageOpener.getRealPathFromURI(this, imageUri));
                            String envt = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                            Log.d("test", "ENVIRONMENT: " + envt + "::" + imageUri);
                            String subpath = imageUri.toString().substring(imageUri.toString().indexOf("DCIM/") + "DCIM/".length());
                            imageUri = Uri.parse(envt + "/" + subpath);
                        } else if (!imageUri.toString().startsWith("file:///")) {
                            Log.d("test", "Received file " + imageUri);
                            InputStream is = getContentResolver().openInputStream(imageUri);
                            File tempFileIn = File.createTempFile("preview", ".jpg");
                            // The temp file is removed only when the JVM exits normally.
                            tempFileIn.deleteOnExit();
                            // Try-with-resources closes both the input and the output stream
                            // whether or not the copy succeeds.
                            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(tempFileIn)) {
                                Utils.copyFile(in, fos);
                                imageUri = Uri.fromFile(tempFileIn);
                                Log.d("test", "Created temp file: " + imageUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Intent printIntent = new Intent(this, PreviewActivity.class);
                        printIntent.setData(imageUri);
                        startActivity(printIntent);

                        overridePendingTransition(com.calravio.bluehive.R.anim.slide_in_right, com.calravio.bluehive.R.anim.slide_out_left);

                        Log.d("test", "RECEIVED INTENT: " + imageUri + " " + intent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a running instance handle share and NFC intents the same way as the launching
        // intent.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Because getCount returns 1, the pager only asks for position 0, the first button page; the
     * second layout is built only for other positions.
     */
    class MenuAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key, which isViewFromObject compares by identity
            // and destroyItem removes.
            LayoutInflater inflater = LayoutInflater.from(LandingActivity.this);
            View layout;
            if (position == 0) {
                layout = inflater.inflate(com.calravio.bluehive.R.layout.layout_buttons_1, null);
                layout.findViewById(com.calravio.bluehive.R.id.cameraButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(com.calravio.bluehive.R.id.galleryButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(com.calravio.bluehive.R.id.connectButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(com.calravio.bluehive.R.id.productButton).setOnClickListener(LandingActivity.this);
                // Stores the minishot button and its image in fields as the page is inflated.
                minishotButton = (LinearLayout) layout.findViewById(com.calravio.bluehive.R.id.miniShotButton);
                minishotButtonImage = (ImageView) minishotButton.findViewById(com.calravio.bluehive.R.id.miniShotButtonImage);
                layout.findViewById(com.calravio.bluehive.R.id.miniShotButton).setOnClickListener(LandingActivity.this);
                container.addView(layout);
            } else {
                layout = inflater.inflate(com.calravio.bluehive.R.layout.layout_buttons_2, null);
                layout.findViewById(com.calravio.bluehive.R.id.stickitButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(com.calravio.bluehive.R.id.diyButton).setOnClickListener(LandingActivity.this);
                layout.findViewById(com.calravio.bluehive.R.id.shopButton).setOnClickListener(LandingActivity.this);
                container.addView(layout);
            }

            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Shows a non-cancelable message whose only exit is OK, with its placeholder name replaced by
     * the app name. OK dismisses it and opens the app at packageNames[selectedPackage], or its
     * store page when the app is not installed.
     */
    void startConnect() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(com.calravio.bluehive.R.layout.dialog_connect_message);
        TextView tv = (TextView) dialog.findViewById(com.calravio.bluehive.R.id.textview_dialog_connect);
        String s = getString(R.string.connect_apps_hint);
        s = s.replace("PicKit Sticker",getString(R.string.app_name));
        tv.setText(s);
        TextView okView = (TextView) dialog.findViewById(com.calravio.bluehive.R.id.imageview_dialog_connect_message_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageNames[selectedPackage]);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[selectedPackage])));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[selectedPackage])));
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Lists the display names; row i opens packageNames[i] or its store page, and the dialog stays
     * open after a row is tapped. Closing it clears alert, which lets the device-list handler act
     * again.
     */
    void showConnectApps() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_connect);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alert = null;
            }
        });
        ListView lv = (ListView) dialog.findViewById(R.id.connectAppList);
        final ArrayList<String> itemList = new ArrayList<>();
        itemList.addAll(Arrays.asList(items));
        final ArrayAdapter<String> la = new
                ArrayAdapter<String>(LandingActivity.this, com.calravio.bluehive.R.layout.connect_app_row,
                itemList);
        lv.setAdapter(la);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageNames[position]);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNames[position])));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNames[position])));
                    }
                }
            }

        });
        dialog.show();
    }

    /**
     * Plays the bundled intro clip from a raw resource URI, shows its layer and removes any
     * tooltip; the back key or a tap on the layer stops it.
     */
    void setupVideoPlayer() {
        MediaController mc = new MediaController(this);
        mc.setAnchorView(video);
        Uri uri = Uri.parse("android.resource://"
                + getPackageName() + "/" + R.raw.intro);
        video.setVideoURI(uri);
        video.requestFocus();
        video.start();
        findViewById(com.calravio.bluehive.R.id.layout_videoPlayer).setVisibility(View.VISIBLE);
        if (myToolTipView != null)
            myToolTipView.remove();
        myToolTipView = null;
    }

    /**
     * Adds the view's left offset to those of each ancestor until the parent is the root view. For
     * example, a view at left 10 inside a parent at left 20, whose parent is the root, gives 30.
     * Scroll offsets are not counted.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft()
                    + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft using top offsets, ending when the parent is the root view.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop()
                    + getRelativeTop((View) myView.getParent());
    }

    /**
     * Shows one coming-soon badge, 80 dp square, centred above the tapped view, and removes it
     * after 1000 ms. At density 2.0, dim is 160 px. A view at x 100 with width 200 gives a left
     * margin of 100 + 100 - 80 = 120, and a window y of 500 gives a top margin of 340.
     */
    void showComingSoon(View v) {
        int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80, getResources().getDisplayMetrics());

        RelativeLayout container = (RelativeLayout) this.findViewById(com.calravio.bluehive.R.id.container);
        // A badge already on screen is removed first, so repeated taps keep only one.
        if (comingSoonView != null) {
            container.removeView(comingSoonView);
            comingSoonView = null;
        }
        if (comingSoonView == null) {
            comingSoonView = new ImageView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dim, dim);
            int[] location = new int[2];
            v.getLocationInWindow(location);
            lp.setMargins((int) v.getX() + v.getWidth() / 2 - dim / 2, location[1] - dim, 0, 0);
            comingSoonView.setLayoutParams(lp);
            comingSoonView.setImageResource(com.calravio.bluehive.R.drawable.coming_soon);
            container.addView(comingSoonView);
            container.requestLayout();
            new Handler().postDelayed(comingSoonCloser, 1000);
        }
    }

    /**
     * Removes the current badge if there is one; a later run finds null and does nothing.
     */
    private Runnable comingSoonCloser = new Runnable() {
        @Override
        public void run() {
            if (comingSoonView != null) {
                RelativeLayout container = (RelativeLayout) LandingActivity.this.findViewById(com.calravio.bluehive.R.id.container);
                container.removeView(comingSoonView);
                comingSoonView = null;
            }
        }

    };

    /**
     * The list position is used directly as an index into p2pList, so printerList must match
     * p2pList in order and length. Choosing a printer resets printerFound to UNKNOWN so that the
     * next device-list message redraws the status.
     */
    private void showDialog(Activity a, List<String> printerList) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(a, com.calravio.bluehive.R.layout.item_dialog_printer,
                com.calravio.bluehive.R.id.text1, printerList);

        final Dialog dialog = new Dialog(a);

        View dialogView = a.getLayoutInflater().inflate(com.calravio.bluehive.R.layout.dialog_printer_list, null);

        // Both capitalizations of the placeholder word in the footer hint are replaced with the
        // brand name.
        AutoResizeTextView tv = (AutoResizeTextView) dialogView.findViewById(R.id.tv_printer_list_footer);
        String s = getString(com.calravio.bluehive.R.string.printer_mac_address_hint);
        s = s.replace("Cube", P2PService.brandName);
        s = s.replace("cube", P2PService.brandName);
        tv.setText(s);

        ListView lv = ((ListView) dialogView.findViewById(com.calravio.bluehive.R.id.printer_list));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View viewClicked,
                                            int position, long id) {
                        P2PService.startConnection(p2pList.get(position));
                        printerFound = PRINTER_FIND_STATUS_UNKNOWN;
                        dialog.dismiss();
                    }
                });
        // requestWindowFeature has to come before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogView);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back closes the connect panel first, then stops a playing video, and only otherwise
        // leaves the screen.
        if (connectAppsLayout.getVisibility() == View.VISIBLE)
            connectAppsLayout.setVisibility(View.GONE);
        else if (video.isPlaying()) {
            video.stopPlayback();
            findViewById(com.calravio.bluehive.R.id.layout_videoPlayer).setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * In the FOUND state with a print controller, shows the connected printer's name and an icon
     * for its type. Otherwise, if the icon is not already pulsing, shows the Bluetooth icon with
     * the pulse and hides the status button. The whole method is skipped when the icon view is not
     * found.
     */
    void checkConnectedDevice() {
        boolean connected = false;
        TextView connectionText = ((TextView) findViewById(com.calravio.bluehive.R.id.connectionMessage));
        ImageView connectionImage = ((ImageView) findViewById(com.calravio.bluehive.R.id.connectionIcon));
        if(connectionImage != null) {
            try {
                PrintController pc = DeviceButtonListener.getPrintController();
                if (printerFound == PRINTER_FIND_STATUS_FOUND && pc != null) {
                    connectionText.setText(printerDeviceList.get(0).deviceName);
                    connectionImage.setAnimation(null);
                    // Types 22 to 29 and 30 to 39 get printer or camera icons by cameraAvailable
                    // and show the status button; 40 to 49 get the dock icon and hide it. Other
                    // types keep the previous icon yet still count as connected.
                    if (PrintController.connectedPrinterType > 21 && PrintController.connectedPrinterType < 30) {
                        if(PrintController.cameraAvailable)
                            connectionImage.setImageResource(com.calravio.bluehive.R.drawable.p2inch_camera);
                        else
                            connectionImage.setImageResource(com.calravio.bluehive.R.drawable.p2inch_printer);
                        buttonConnectionStatus.setVisibility(View.VISIBLE);
                    }
                    else if (PrintController.connectedPrinterType >= 30 && PrintController.connectedPrinterType < 40) {
                        if(PrintController.cameraAvailable)
                            connectionImage.setImageResource(com.calravio.bluehive.R.drawable.p3inch_modern_camera);
                        else
                            connectionImage.setImageResource(com.calravio.bluehive.R.drawable.p3inch_modern_printer);
                        buttonConnectionStatus.setVisibility(View.VISIBLE);
                    }
                    else if (PrintController.connectedPrinterType >= 40 && PrintController.connectedPrinterType < 50) {
                        connectionImage.setImageResource(com.calravio.bluehive.R.drawable.p4inch_dock);
                        buttonConnectionStatus.setVisibility(View.INVISIBLE);
                    }
                    connectionImage.invalidate();
                    connected = true;
                }
            } catch (Exception e) {
            }
            // An exception above leaves connected false, so this disconnected look applies. The
            // getAnimation check stops the pulse from being restarted on every message while
            // disconnected.
            if (!connected && connectionImage.getAnimation() == null) {
                connectionText.setText(getString(R.string.verifying_bt));
                connectionImage.setImageResource(com.calravio.bluehive.R.drawable.icon_bluetooth);
                connectionImage.startAnimation(scaleAnimation);
                buttonConnectionStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the active shutter icon and white text only in the FOUND state with a controller and a
     * printer that has a camera. Every other case, including an exception, gets the inactive icon
     * and the same colour value used for the status bar.
     */
    void checkMiniShotButton() {
        TextView textView = ((TextView) findViewById(com.calravio.bluehive.R.id.shutterIconText));
        ImageView iv = (ImageView) findViewById(com.calravio.bluehive.R.id.shutterIcon);
        try {
            PrintController pc = DeviceButtonListener.getPrintController();
            if (printerFound == PRINTER_FIND_STATUS_FOUND && pc != null && PrintController.cameraAvailable) {
                textView.setTextColor(0xFFFFFFFF);
                iv.setImageResource(com.calravio.bluehive.R.drawable.icon_shutter);
            }
            else {
                textView.setTextColor(0xFF25CBD3);
                iv.setImageResource(com.calravio.bluehive.R.drawable.icon_no_shutter);
            }
        }
        catch (Exception e) {
            textView.setTextColor(0xFF25CBD3);
            iv.setImageResource(com.calravio.bluehive.R.drawable.icon_no_shutter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 starts P2PService when its first result is a grant.
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("test", "BT Permission granted");
                        Intent i = new Intent(this, P2PService.class);
                        startService(i);
                    }
                }
                break;
            }
            case MULTIPLE_PERMISSIONS:
                // An empty result array, as when the request is interrupted, leaves
                // appPermissionsGranted unchanged.
                if (grantResults.length > 0) {
                    for(int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            appPermissionsGranted = false;
                        }
                    }
                }
                break;
        }
        // Runs for every request code, so P2PService is started whenever no denial has been
        // recorded.
        if(appPermissionsGranted) {
            Log.d("test", "BT Permission granted");
            Intent i = new Intent(this, P2PService.class);
            startService(i);
        }
    }

    Handler BTPermissionCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
}
