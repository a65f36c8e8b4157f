/*
 * Shows full-screen the image at the intent's data Uri, which may be a file or a content Uri.
 */
package com.calravio.pickit.preview;

import android.os.Bundle;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * Shows the image of the intent's data Uri.
 */
public class PreviewActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showImage(getIntent().getData());
    }
}
