// Stand-in for Google Play services maps (MapFragment): a platform fragment showing a plain view and giving its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private GoogleMap mapa;

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vista = new View(getActivity());
		getMap().vista = vista;
		return vista;
	}

	/** Null until the fragment is attached to its activity. */
	public GoogleMap getMap() {
		if (mapa == null && getActivity() != null)
			mapa = new GoogleMap(getActivity());
		return mapa;
	}
}
