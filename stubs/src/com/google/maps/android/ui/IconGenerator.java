// Stand-in for android-maps-utils (IconGenerator): draws a content view over an optional background into a marker bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconGenerator {
	private View contenido;
	private Drawable fondo;

	public IconGenerator(Context context) {
	}

	public void setContentView(View contentView) {
		contenido = contentView;
	}

	public void setBackground(Drawable background) {
		fondo = background;
	}

	public Bitmap makeIcon() {
		int libre = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contenido.measure(libre, libre);
		int ancho = Math.max(1, contenido.getMeasuredWidth()), alto = Math.max(1, contenido.getMeasuredHeight());
		contenido.layout(0, 0, ancho, alto);
		Bitmap icono = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		Canvas lienzo = new Canvas(icono);
		if (fondo != null) {
			fondo.setBounds(0, 0, ancho, alto);
			fondo.draw(lienzo);
		}
		contenido.draw(lienzo);
		return icono;
	}
}
