package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vista de muro de Inicio: el ViewPager (pager) con su PagerTabStrip (pager_title_strip), que
 * Inicio rellena con sus pestañas.
 */
public class ListaEntidades extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lista_entidades, container, false);
	}
}
