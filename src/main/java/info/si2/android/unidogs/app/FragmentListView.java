/*
 * Shows one page of a watch list. The fragment takes three parallel string lists (item types,
 * names and descriptions) and a page number from its arguments. It keeps only the items whose type
 * matches that page and hands the filtered lists to a MapaListViewAdapter. Pages 1 to 5 map to the
 * types alerts, news, events, services and ubications, and the same number picks the header icon,
 * the row icon and the empty-list message. The loaded and isTimeOut flags in the arguments decide
 * whether the progress spinner, the list, the empty message or the timeout text is visible.
 */
package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Clase que muestra un listview con los items del mapa del tipo de la página seleccionada.
 * */
public class FragmentListView extends Fragment implements WearableListView.ClickListener {

    /**
     * Raw parallel lists from the arguments. Index i in each of the three describes the same item,
     * so nombres and descripciones must be at least as long as tipos.
     */
    private ArrayList<String> tipos = new ArrayList<>();
    private ArrayList<String> nombres = new ArrayList<>();
    private ArrayList<String> descripciones = new ArrayList<>();

    /**
     * Filtered copies handed to the adapter by reference; initDataAdapter empties and refills
     * them, so a view built again for the same instance lists each matching item once.
     */
    private ArrayList<String> tiposToAdapter = new ArrayList<>();
    private ArrayList<String> nombresToAdapter = new ArrayList<>();
    private ArrayList<String> descripcionesToAdapter = new ArrayList<>();

    /**
     * Page number. It stays -1 when the arguments lack position, and getTipo maps -1 to the empty
     * string, so only items with an empty type would pass the filter.
     */
    private int position = -1;

    /**
     * Requires the arguments bundle to be set, since every step calls methods on getArguments()
     * directly. Lists found in the arguments replace the empty field lists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.mapa_list_view, container, false);

        TextView timeOut = (TextView) rootView.findViewById(R.id.timeOut);
        // False unless the arguments say otherwise, so a missing loaded key keeps the spinner
        // showing.
        boolean loaded = false;

        //l@s datos para rellenar la lista
        if (getArguments().containsKey("tipos")) {
            tipos = getArguments().getStringArrayList("tipos");
        }

        if (getArguments().containsKey("nombres")) {
            nombres = getArguments().getStringArrayList("nombres");
        }

        if (getArguments().containsKey("descripciones")) {
            descripciones = getArguments().getStringArrayList("descripciones");
        }

        //la posición que se clica en el viewPager
        if (getArguments().containsKey("position")) {
            position = getArguments().getInt("position");
        }

        if(getArguments().containsKey("loaded")) {
            loaded = getArguments().getBoolean("loaded");
        }

        // Must run after the arguments are read and before setAdapterWithImage, because the
        // adapter is built on the filtered lists this fills.
        initDataAdapter();

        //inicializamos lo que tiene que aparecer según la página seleccionada
        setIconCab(rootView.findViewById(R.id.imageCab), position);
        WearableListView listView = (WearableListView) rootView.findViewById(R.id.wearable_list);
        setAdapterWithImage(listView, position);
        listView. setGreedyTouchMode(true);
        listView.setClickListener(this);
        if(tipos.size() > 1){
            // Scrolls to the second row when the unfiltered tipos list holds more than one entry.
            listView.smoothScrollToPosition(1);
        }

        TextView info = (TextView) rootView.findViewById(R.id.info);
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.progress);
        // MULTIPLY tints the indeterminate spinner drawable with the app's green.
        progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.verde_unidogs), PorterDuff.Mode.MULTIPLY);

        //si se han cargado los datos ocultamos el progress
        if(loaded) {
            progress.setVisibility(View.GONE);
        }

        //si se han cargado los datos y no hay datos para mostrar
        if(loaded && tiposToAdapter.size() == 0) {
            //mostramos un texto avisando de que no hay elementos
            setInfo(info, position);
        }

        //Si no se han cargado los datos y ha saltado el timeout
        if (getArguments().containsKey("isTimeOut")
                && !getArguments().getBoolean("loaded")) {
            // Reached only when the arguments carry isTimeOut and loaded is false or absent, since
            // Bundle.getBoolean returns false for a missing key. A true timeout leaves only the
            // timeout text visible. A false one hides that text and shows the list.
            boolean isTimeOut = getArguments().getBoolean("isTimeOut");
            if (isTimeOut) {
                //ocultamos la lista y el progress
                timeOut.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            } else {
                //ocultamos el mensaje de timeout
                timeOut.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Empties the filtered lists and refills them with every index i whose tipos entry equals
     * getTipo(position). Nothing is copied unless all three raw lists are non-empty. Example:
     * tipos [news, alerts, news] with position 2 gives type news, so entries 0 and 2 of each list
     * are copied in that order.
     */
    public void initDataAdapter() {
        tiposToAdapter.clear();
        nombresToAdapter.clear();
        descripcionesToAdapter.clear();
        //Solo las y los que cumplan con el tipo se añaden para mostrar
        if(tipos.size()>0 && nombres.size()>0 && descripciones.size()>0){
            for(int i = 0; i < tipos.size(); i++) {
                if(tipos.get(i).equals(getTipo(position))) {

                    tiposToAdapter.add(tipos.get(i));
                    nombresToAdapter.add(nombres.get(i));
                    descripcionesToAdapter.add(descripciones.get(i));
                }
            }
        }
    }

    /**
     * Returns the type string for pages 1 to 5 and the empty string for any other number.
     */
    public String getTipo(int position) {
        String result = "";
        switch (position) {
            case 1: result = "alerts"; break;
            case 2: result = "news"; break;
            case 3: result = "events"; break;
            case 4: result = "services"; break;
            case 5: result = "ubications"; break;
        }
        return result;
    }

    /**
     * Makes the message visible for any position but sets its text only for 1 to 5. For other
     * positions the text is whatever the layout gave it.
     */
    public void setInfo(TextView info, int position) {
        info.setVisibility(View.VISIBLE);
        switch (position) {
            case 1:
                info.setText(getResources().getString(R.string.info_alerta));
                break;
            case 2:
                info.setText(getResources().getString(R.string.info_novedades));
                break;
            case 3:
                info.setText(getResources().getString(R.string.info_eventos));
                break;
            case 4:
                info.setText(getResources().getString(R.string.info_servicios));
                break;
            case 5:
                info.setText(getResources().getString(R.string.info_protectoras));
                break;
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder v) {
        // The tag is the row index stored by MapaListViewAdapter.onBindViewHolder.
        Integer tag = (Integer) v.itemView.getTag();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * The alerts icon is set first, so a position outside 1 to 5 still shows an icon; case 1 sets
     * the same icon again.
     */
    public void setIconCab(View iconCab, int position) {
        ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.alerta_watch));
        switch (position) {
            case 1:
                ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.alerta_watch));
                break;
            case 2:
                ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.novedades_watch));
                break;
            case 3:
                ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.eventos_watch));
                break;
            case 4:
                ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.servicios_watch));
                break;
            case 5:
                ((ImageView)iconCab).setImageDrawable(getResources().getDrawable(R.drawable.protectoras_watch));
                break;
        }
    }

    /**
     * Builds the adapter on the shared filtered lists and the page's icon. The page number is
     * passed on because the adapter formats rows differently for pages 1 to 3. For a position
     * outside 1 to 5 no adapter is set.
     */
    public void setAdapterWithImage(WearableListView listView, int position) {
        switch (position) {
            case 1:
                listView.setAdapter(new MapaListViewAdapter(getActivity(), tiposToAdapter, nombresToAdapter, descripcionesToAdapter,
                        getResources().getDrawable(R.drawable.alerta_watch), 1));
                break;
            case 2:
                listView.setAdapter(new MapaListViewAdapter(getActivity(), tiposToAdapter, nombresToAdapter, descripcionesToAdapter,
                        getResources().getDrawable(R.drawable.novedades_watch), 2));
                break;
            case 3:
                listView.setAdapter(new MapaListViewAdapter(getActivity(), tiposToAdapter, nombresToAdapter, descripcionesToAdapter,
                        getResources().getDrawable(R.drawable.eventos_watch), 3));
                break;
            case 4:
                listView.setAdapter(new MapaListViewAdapter(getActivity(), tiposToAdapter, nombresToAdapter, descripcionesToAdapter,
                        getResources().getDrawable(R.drawable.servicios_watch), 4));
                break;
            case 5:
                listView.setAdapter(new MapaListViewAdapter(getActivity(), tiposToAdapter, nombresToAdapter, descripcionesToAdapter,
                        getResources().getDrawable(R.drawable.protectoras_watch), 5));
                break;
        }
    }
}
