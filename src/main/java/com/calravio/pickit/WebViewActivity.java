package com.calravio.pickit;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * A plain screen under its own title; only the unreached shop button of page 2 opens it.
 */
public class WebViewActivity extends PickitActivity {
}
