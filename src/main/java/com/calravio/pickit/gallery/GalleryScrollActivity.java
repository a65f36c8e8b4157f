package com.calravio.pickit.gallery;

import com.calravio.pickit.commonui.PickitActivity;

/**
 * A plain screen under its own title.
 */
public class GalleryScrollActivity extends PickitActivity {
}
