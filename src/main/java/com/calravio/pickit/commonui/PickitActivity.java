/*
 * Base screen that gives subclasses two one-call ways to fill the window with a single generated
 * view: an image from a Uri, or a string resource.
 */
package com.calravio.pickit.commonui;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The base of the app's screens.
 */
public class PickitActivity extends Activity {

    /**
     * Makes the whole screen an image of uri, as the preview screens show a photo.
     */
    protected void showImage(Uri uri) {
        ImageView imageView = new ImageView(this);
        imageView.setImageURI(uri);
        // Replacing the content view discards any layout set earlier, so the generated view
        // becomes the whole screen.
        setContentView(imageView);
    }

    /**
     * Makes the whole screen the text of the string resource resId.
     */
    protected void showText(int resId) {
        TextView textView = new TextView(this);
        textView.setText(resId);
        setContentView(textView);
    }
}
