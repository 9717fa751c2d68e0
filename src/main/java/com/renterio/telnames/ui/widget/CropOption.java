/*
 * Plain holder for one crop choice: its title, icon and launching intent.
 */
package com.renterio.telnames.ui.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
