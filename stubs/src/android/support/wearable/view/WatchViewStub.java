// Stand-in for the Wear UI library (WatchViewStub): on its first measure inflates its rect layout (XML attribute rectLayout) into itself, then tells its listener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {
	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private final int rectLayout;
	private boolean inflado;
	private OnLayoutInflatedListener oyente;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only rectLayout is read, even on round screens, unlike the Wear library, which inflates
		// roundLayout there.
		int layout = 0;
		for (int i = 0; i < attrs.getAttributeCount(); i++)
			if ("rectLayout".equals(attrs.getAttributeName(i)))
				layout = attrs.getAttributeResourceValue(i, 0);
		rectLayout = layout;
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		oyente = listener;
		if (inflado && listener != null)
			listener.onLayoutInflated(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!inflado && rectLayout != 0) {
			inflado = true;
			LayoutInflater.from(getContext()).inflate(rectLayout, this);
			if (oyente != null)
				oyente.onLayoutInflated(this);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
