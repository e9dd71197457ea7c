// Stand-in for Google Play services maps (SupportMapFragment): a support-library fragment showing a plain view and giving its GoogleMap.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap mapa;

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
