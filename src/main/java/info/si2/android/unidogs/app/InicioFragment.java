package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

/*
*   Clase que contiene la pegina principal del WearApp y lo navegacion entre las otras paginas
* */
public class InicioFragment extends Fragment {

    // Inflamos y se hace la inicilizacion de layout inical.
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_main, container, false);

        // Views inside the stub exist only once the round or square layout is inflated, so all
        // lookups wait for this callback.
        WatchViewStub stub = (WatchViewStub) rootView.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            //Se hace la inicializacion de las parte interactivos

            public void onLayoutInflated(WatchViewStub stub) {
                // Iniciacion de boton de Play.
                ImageButton play = (ImageButton) stub.findViewById(R.id.play);
                // Ponemos el estado de boton dependiente del modo paseo.
                if(getArguments().containsKey("isModoPaseo")){
                    // Without this argument the button keeps its layout default background.
                    boolean isModoPaseo = getArguments().getBoolean("isModoPaseo");
                    setEstadoButtonModoPaseo(play, isModoPaseo);
                }
                //El Clic listener de boton Play.
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Si el usuario ha iniciado la sesion en el Wearable
                        if(NotificationUpdateService.sesionIniciada) {
                            // Iniciamos el modo Paseo
                            boolean isModoPaseo = MapaPager.isModoPaseo();
                            // The icon flips to the opposite of the current state before the
                            // activity toggles the mode, so it reflects the state the mode is
                            // about to enter.
                            setEstadoButtonModoPaseo(v, !isModoPaseo);

                            ((MapaPager)getActivity()).iniciarModoPaseo();
                        } else {
                            //Avisamos el usuario que debe iniciar la sesion.
                            Toast.makeText(getActivity(), "Inicia sesión en Unidogs", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return rootView;
    }

    // Cambiamos el estado de boton entre play para activar el modo Paseo o pause para cancelar el modo.
    public void setEstadoButtonModoPaseo(View view, boolean isModoPaseo) {
        if (isModoPaseo) {
            view.setBackground(getResources().getDrawable(R.drawable.button_pause));
        } else {
            view.setBackground(getResources().getDrawable(R.drawable.button_play));
        }
    }
}
