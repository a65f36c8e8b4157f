/*
 * Shows, as the whole content view, only a message that sign-in is unavailable. Nothing else on
 * the screen can be used.
 */
package com.calravio.pickit.connect;

import android.os.Bundle;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * Stand-in: Instagram sign-in is a service that is not rebuilt here, so this screen only says that it
 * is not available.
 */
public class InstagramActivity extends PickitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(com.calravio.bluehive.R.string.sign_in_unavailable);
    }
}
