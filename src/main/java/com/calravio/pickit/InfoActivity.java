package com.calravio.pickit;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * A plain screen under its own title.
 */
public class InfoActivity extends PickitActivity {
}
