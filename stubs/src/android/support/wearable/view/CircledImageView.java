// Stand-in for the Wear UI library (CircledImageView): an image view (the circle is not drawn).
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
	public CircledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
