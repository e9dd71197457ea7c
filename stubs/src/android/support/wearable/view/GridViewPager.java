// Stand-in for the Wear UI library (GridViewPager): shows its adapter's page for the current row and column (0, 0 first).
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
	private GridPagerAdapter adapter;
	private int fila, columna;
	private Object pagina;

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(GridPagerAdapter adapter) {
		if (this.adapter != null) {
			quitar();
			this.adapter.pager = null;
		}
		this.adapter = adapter;
		fila = 0;
		columna = 0;
		if (adapter != null) {
			adapter.pager = this;
			mostrar();
		}
	}

	public GridPagerAdapter getAdapter() {
		return adapter;
	}

	/** Where a swipe would take the user. */
	public void setCurrentItem(int row, int column) {
		quitar();
		fila = row;
		columna = column;
		adapter.setCurrentColumnForRow(row, column);
		mostrar();
	}

	void refrescar() {
		quitar();
		mostrar();
	}

	private void quitar() {
		if (pagina != null)
			adapter.destroyItem(this, fila, columna, pagina);
		pagina = null;
	}

	private void mostrar() {
		if (fila < adapter.getRowCount() && columna < adapter.getColumnCount(fila))
			pagina = adapter.instantiateItem(this, fila, columna);
	}
}
