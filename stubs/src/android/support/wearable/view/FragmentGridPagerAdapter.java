// Stand-in for the Wear UI library (FragmentGridPagerAdapter): each page is a platform fragment added to the pager.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter extends GridPagerAdapter {
	private final FragmentManager fm;

	public FragmentGridPagerAdapter(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract Fragment getFragment(int row, int column);

	@Override
	public Object instantiateItem(ViewGroup container, int row, int column) {
		Fragment f = getFragment(row, column);
		fm.beginTransaction().add(container.getId(), f).commitAllowingStateLoss();
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int row, int column, Object object) {
		fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
	}
}
