// Stand-in for the Wear UI library (GridPagerAdapter): supplies the pages of a GridViewPager by row and column.
package android.support.wearable.view;

import android.view.ViewGroup;

public abstract class GridPagerAdapter {
	GridViewPager pager;

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	public abstract Object instantiateItem(ViewGroup container, int row, int column);

	public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

	/** Told by the pager which column a row now shows. */
	protected void setCurrentColumnForRow(int row, int currentColumn) {
	}

	/** The pager builds its current page again. */
	public void notifyDataSetChanged() {
		if (pager != null)
			pager.refrescar();
	}
}
