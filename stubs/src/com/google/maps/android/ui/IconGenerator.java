// Stand-in for android-maps-utils (IconGenerator): the app only hands it a content view and a
// background; nothing here draws a marker icon from them.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {

	public IconGenerator(Context context) {
	}

	public void setContentView(View contentView) {
	}

	public void setBackground(Drawable background) {
	}
}
