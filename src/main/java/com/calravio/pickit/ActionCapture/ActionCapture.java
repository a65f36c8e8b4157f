package com.calravio.pickit.ActionCapture;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * A plain screen under its own title.
 */
public class ActionCapture extends PickitActivity {
}
