/*
 * Adds a header row to a ListView and watches touches to detect a downward pull that starts while
 * the first row is visible. While the finger moves, the header text switches between "pull" and
 * "release" at 80 dp. Lifting past that point calls refrescar, which shows the spinner and calls
 * the listener. The refrescando flag blocks further refreshes until the owner calls
 * onRefreshComplete.
 */
package info.si2.android.unidogs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.si2.android.unidogs.app.R;

/**
 * Lista con una cabecera: tirar de ella hacia abajo desde arriba del todo pide actualizar la
 * lista; onRefreshComplete la deja como estaba.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private TextView texto;
	private ProgressBar progreso;
	private boolean refrescando = false;
	/**
	 * -1 means no pull is being measured; otherwise it holds the Y where measuring began.
	 */
	private float inicioY = -1;
	//Distancia que hay que tirar (80 dp)
	private final float distancia;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In pixels. At density 2 this is 160 px, and the header margin is (int) 26.67 = 26 px.
		distancia = 80 * getResources().getDisplayMetrics().density;
		LinearLayout cabecera = new LinearLayout(context);
		int margen = (int) (distancia / 6);
		cabecera.setPadding(margen, margen, margen, margen);
		progreso = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progreso.setVisibility(View.GONE);
		texto = new TextView(context);
		texto.setPadding(margen, 0, 0, 0);
		texto.setText(R.string.pa_tira_para_actualizar);
		cabecera.addView(progreso);
		cabecera.addView(texto);
		cabecera.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(cabecera);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the listener once per pull; without a listener only the header changes.
	 */
	private void refrescar() {
		if (refrescando)
			return;
		refrescando = true;
		progreso.setVisibility(View.VISIBLE);
		texto.setText(R.string.pa_actualizando);
		if (listener != null)
			listener.onRefresh();
	}

	public void onRefreshComplete() {
		refrescando = false;
		progreso.setVisibility(View.GONE);
		texto.setText(R.string.pa_tira_para_actualizar);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Falls through to ACTION_MOVE on purpose, so a touch that starts with the header in view
		// begins measuring at once.
		case MotionEvent.ACTION_DOWN:
			inicioY = -1;
		case MotionEvent.ACTION_MOVE:
			//Se mide lo que se tira desde que la cabecera está a la vista
			if (inicioY < 0 && getFirstVisiblePosition() == 0)
				inicioY = ev.getY();
			if (!refrescando && inicioY >= 0)
				texto.setText(ev.getY() - inicioY > distancia ? R.string.pa_suelta_para_actualizar : R.string.pa_tira_para_actualizar);
			break;
		// Falls through to ACTION_CANCEL on purpose, to reset the start point and, unless a
		// refresh is running, the header text.
		case MotionEvent.ACTION_UP:
			if (!refrescando && inicioY >= 0 && ev.getY() - inicioY > distancia)
				refrescar();
		case MotionEvent.ACTION_CANCEL:
			if (!refrescando)
				texto.setText(R.string.pa_tira_para_actualizar);
			inicioY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
