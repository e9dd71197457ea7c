package info.si2.android.unidogs.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
* Clase que muestra lo item del mapa que se ha clicado anteriormente.
* */

public class MapaPage extends Fragment {
    private Bitmap imagen;
    private ImageView imgPage;
    private ImageView tipoPagina;
    private TextView textoSnack;
    private boolean isSnackShown;
    private ProgressBar progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.mapa_page_watch, container, false);

        WatchViewStub stub = (WatchViewStub) rootView.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                //Inicializacion de parte de foto del lugar, Progresión , texto de click de boton de vlver, icono de tipo de punto y texto del timeout.
                imgPage = (ImageView) stub.findViewById(R.id.image);
                tipoPagina = (ImageView) stub.findViewById(R.id.type_icon);
                textoSnack = (TextView) stub.findViewById(R.id.textoSnack);
                progress = (ProgressBar) stub.findViewById(R.id.progress);
                TextView timeOut = (TextView) stub.findViewById(R.id.timeOut);
                progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.verde_unidogs), PorterDuff.Mode.MULTIPLY);

                //Miramos si existe imagen del lugar.
                if (getArguments().containsKey("mapImage")) {
                    byte[] byteArray = getArguments().getByteArray("mapImage");
                    // Decode returns null for bytes that are not an image, which skips the click
                    // handling below.
                    imagen = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }

                //Si existe intentamos verificar si se ha cargado la imagen.
                if (imagen != null) {
                    if(getArguments().containsKey("loaded")){
                        boolean loaded = getArguments().getBoolean("loaded");
                        //Si la imagen se ha cargado
                        if(loaded){
                            imgPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            progress.setVisibility(View.GONE);
                            imgPage.setImageBitmap(imagen);
                            //Si no se ha cargado
                        } else {
                            imgPage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imgPage.setImageDrawable(getResources().getDrawable(R.drawable.logo));
                        }
                    }

                    //El click listener de la image, si se hago click en la imagen cuando:
                    // Snack no esta mostrandose mostramos mostrandolo
                    // Snack esta mostrandose mostramos la pantalla de dicho item.
                    imgPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Solo se reacciona al click cuando la imagen esta cargada, por eso hacemos el check con la variable loaded.
                            if(getArguments().containsKey("loaded")){
                                boolean loaded = getArguments().getBoolean("loaded");
                                if(loaded) {
                                    // First tap reveals the snack; a tap while it is shown opens
                                    // the item and hides the snack again.
                                    if (isSnackShown) {
                                        int position = getArguments().getInt("position");
                                        sendTo(position);
                                        showHideSnack(textoSnack);
                                    } else {
                                        showHideSnack(textoSnack);
                                    }
                                }
                            }
                        }
                    });
                }

                //Si timeout es cumplido y loaded no es true abria que mostrar imagen por defecto con el timeout text.
                if(getArguments().containsKey("isTimeOut")
                        && !getArguments().getBoolean("loaded")) {
                    boolean isTimeOut = getArguments().getBoolean("isTimeOut");
                    if (isTimeOut) {
                        timeOut.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        imgPage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imgPage.setImageDrawable(getResources().getDrawable(R.drawable.logo));
                    }
                }

                // Poniendo icono de punto de mapa por tipo de punto
                if(getArguments().containsKey("position")) {
                    int position = getArguments().getInt("position");
                    // Only page numbers 1 to 5 set an icon; other values leave the layout default.
                    switch (position) {
                        case 1:
                            tipoPagina.setImageDrawable(getResources().getDrawable(R.drawable.alerta_watch));
                            break;
                        case 2:
                            tipoPagina.setImageDrawable(getResources().getDrawable(R.drawable.novedades_watch));
                            break;
                        case 3:
                            tipoPagina.setImageDrawable(getResources().getDrawable(R.drawable.eventos_watch));
                            break;
                        case 4:
                            tipoPagina.setImageDrawable(getResources().getDrawable(R.drawable.servicios_watch));
                            break;
                        case 5:
                            tipoPagina.setImageDrawable(getResources().getDrawable(R.drawable.protectoras_watch));
                            break;
                    }
                }
            }
        });
        return rootView;
    }

    // Metodo que hace aparecer y desaparecer snack con efecto de animacion.
    public void showHideSnack(TextView view) {
        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics are filled but not used in the offset computed below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //Para calcular la posicion y la altura,  inicializamos las variables usadas y las destinacion.
        int[] originalPos = new int[2];
        view.getLocationOnScreen(originalPos);
        // The snack slides up by its own measured height minus 2 pixels. Example: a 40 px snack
        // moves to translationY -38.
        int yDest = view.getMeasuredHeight();

        if (!isSnackShown) {
            //Uso de agregador de efectos para hacer animacion, AnimatorSet.
            AnimatorSet anim = new AnimatorSet();
            anim.play(
                    ObjectAnimator.ofFloat(view,
                            "translationY", -yDest + 2)
                            .setDuration(300));
            anim.start();
            // The flag flips as soon as the 300 ms animation starts, so a tap during the animation
            // already sees the new state.
            isSnackShown = true;
        } else {
            AnimatorSet anim = new AnimatorSet();
            anim.play(
                    ObjectAnimator.ofFloat(view,
                            "translationY", 0)
                            .setDuration(300));
            anim.start();
            isSnackShown = false;
        }
    }

    /**
     * The activity must be a MapaPager or this cast fails.
     */
    public void sendTo(int position) {
        ((MapaPager)getActivity()).iniciarInicioCon(position);
    }
}
