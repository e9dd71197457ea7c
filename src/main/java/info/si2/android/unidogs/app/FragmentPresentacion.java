package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*
*   Página de presentación del WearApp (primera de la segunda fila): el logo y un texto corto.
* */
public class FragmentPresentacion extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_presentacion, container, false);
    }
}
