/*
 * Displays a just-taken photo as the whole screen, reading its location from a string extra.
 */
package com.calravio.pickit.camera;

import android.net.Uri;
import android.os.Bundle;

import com.calravio.pickit.common.Constants;
import com.calravio.pickit.commonui.PickitActivity;

/**
 * Shows the photo just taken, whose file Uri is in the CAMERA_CAPTURE_FILE_URI extra.
 */
public class CameraPreviewActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image is set only after super.onCreate, because the content view can only be
        // replaced on a created activity.
        showImage(Uri.parse(getIntent().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI)));
    }
}
