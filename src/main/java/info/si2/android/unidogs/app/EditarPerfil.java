/*
 * Lets the signed-in account edit its profile. onCreate fills the form from the cached profile in
 * unidogs.misDatos() and shows the extra fields for its subtype (Perro, Empresa or Protectora).
 * modificar reads the form back and sends the update call that matches that subtype. Replies
 * arrive through onUnidogsRequestResult, keyed by the request that produced them; a successful
 * update evicts the old avatar from the image caches, returns RESULT_OK and closes the screen. The
 * photo and the address come from child activities started for a result and are kept in uriImage,
 * latitud and longitud until modificar reads them.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import info.si2.android.unidogs.apiclient.Empresa;
import info.si2.android.unidogs.apiclient.OnUnidogsResult;
import info.si2.android.unidogs.apiclient.Perro;
import info.si2.android.unidogs.apiclient.Protectora;
import info.si2.android.unidogs.apiclient.Result;
import info.si2.android.unidogs.apiclient.Unidogs;
import info.si2.android.unidogs.apiclient.Usuario;
import info.si2.android.utils.camera.SeleccionImagen;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class EditarPerfil extends Activity implements ServiciosDialogWrapper, OnUnidogsResult, AdapterView.OnItemSelectedListener {

    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to tell the photo
     * picker's reply from the map screen's reply.
     */
    private static final int SELECCIONAR_FOTO = 10002;
    private static final int UBICACION = 111;
    /**
     * This initializer runs before onCreate, with the activity as argument; onResume fetches the
     * instance again each time the screen returns.
     */
    private Unidogs unidogs = Unidogs.getInstance(this);
    private Usuario yo;
    private Bitmap avatarImageView;
    /**
     * Start as the profile's coordinates in onCreate and are replaced by whatever the map screen
     * returns. They are sent with every update and passed back to the map as its starting point.
     */
    private Double latitud = null;
    private Double longitud = null;
    /**
     * Becomes true the first time the map screen returns a location. Only that first return
     * enables the address fields; until then haConfirmado shows a hint.
     */
    private boolean haConfirmadoLatLon = false;
    /**
     * Set only by the photo picker's reply; while it stays null, modificar sends no photo file.
     */
    private Uri uriImage = null;

    /**
     * Services dialog, created on first use and then reused, so ticked services persist between
     * openings. If the dialog is never opened it stays null and modificar sends an empty list.
     */
    private FiltroDialogo filtros = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_perfil);

        ((UnidogsApp) this.getApplication()).getTracker(
                UnidogsApp.TrackerName.APP_VIEW, "EditarPerfil");

        // Without a cached profile there is nothing to edit, so the screen closes and opens the
        // main activity instead.
        if (unidogs.misDatos()==null) {
            finish();
            Intent main = new Intent(EditarPerfil.this, MainActivity.class);
            startActivity(main);
        } else {
            yo = unidogs.misDatos();
            latitud = unidogs.misDatos().getLatitud();
            longitud = unidogs.misDatos().getLongitud();

            Spinner spGenero = (Spinner) findViewById(R.id.sexo);
            spGenero.setOnItemSelectedListener(this);

            ((EditText)findViewById(R.id.nombre)).setText(yo.getNombre());
            ((EditText)findViewById(R.id.nombre)).setEnabled(true);
            ((EditText)findViewById(R.id.email)).setText(yo.getMail());
            ((EditText)findViewById(R.id.email)).setEnabled(false);
            ((EditText)findViewById(R.id.direccion)).setText(yo.getDireccion());
            ((EditText)findViewById(R.id.cp)).setText(yo.getCp());
            ((EditText)findViewById(R.id.localidad)).setText(yo.getLocalidad());
            ((EditText)findViewById(R.id.provincia)).setText(yo.getProvincia());
            ((EditText)findViewById(R.id.pais)).setText(yo.getPais());

            // The tutorial button stays hidden when the parameters carry an empty tutorial
            // address.
            if (!unidogs.misDatos().getParametros().getPerfilTutorial().equals("")) ((Button)findViewById(R.id.tuto)).setVisibility(View.VISIBLE);

            // Carga de avatar
            final ImageView imageAvatar = (ImageView) findViewById(R.id.avatar);
            // Loads asynchronously and only the completion callback acts; if loading fails, the
            // avatar view keeps whatever the layout gave it.
            ImageLoader.getInstance().loadImage(unidogs.misDatos().getFoto(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    imageAvatar.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            // Según el tipo de usuario, rellenamos y mostramos sus campos propios
            if (yo instanceof Perro) {
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_perro);
                ((EditText)findViewById(R.id.raza)).setText(((Perro) yo).getRaza());
                ((EditText)findViewById(R.id.descripcion)).setText(yo.getDescripcion());
                // The stored sex code maps to spinner positions: "H" to 1, "M" to 2, anything else
                // to 0, the placeholder. modificar applies the inverse mapping.
                if (((Perro) yo).getSexo().equals("M")){
                    ((Spinner) findViewById(R.id.sexo)).setSelection(2);
                } else if (((Perro) yo).getSexo().equals("H")){
                    ((Spinner) findViewById(R.id.sexo)).setSelection(1);
                } else {
                    ((Spinner) findViewById(R.id.sexo)).setSelection(0);
                }
                // The pattern puts the day first with two digits each, so the fifth day of March
                // shows as 05-03- followed by the four-digit year. modificar later sends this
                // button text unchanged.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy",
                        Locale.getDefault());
                Date fecha = ((Perro) yo).getNacimiento();
                ((Button) findViewById(R.id.fechaNacimiento)).setText(formatter.format(fecha));

                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_perro);
                (findViewById(R.id.raza)).setVisibility(View.VISIBLE);
                (findViewById(R.id.sexo)).setVisibility(View.VISIBLE);
                (findViewById(R.id.fechaNacimiento)).setVisibility(View.VISIBLE);
            } else if (yo instanceof Empresa) {
                // Requests the service types; when a success reply arrives, onUnidogsRequestResult
                // clears and enables the services button.
                unidogs.getTipoServicios();
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_empresa);
                ((EditText)findViewById(R.id.telefono)).setText(((Empresa) yo).getTelefono());
                ((EditText)findViewById(R.id.web)).setText(((Empresa) yo).getWeb());
                ((EditText)findViewById(R.id.descripcion)).setText(((Empresa) yo).getDescripcion());
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_empresa);
                (findViewById(R.id.telefono)).setVisibility(View.VISIBLE);
                (findViewById(R.id.web)).setVisibility(View.VISIBLE);
                (findViewById(R.id.descripcion)).setVisibility(View.VISIBLE);
                (findViewById(R.id.servicios)).setVisibility(View.VISIBLE);
            } else if (yo instanceof Protectora) {
                // Requests the shelter types; the services button is enabled only after a success
                // reply arrives.
                unidogs.getTipoProtectoras();
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_protectora);
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_protectora);
                ((EditText)findViewById(R.id.telefono)).setText(((Protectora) yo).getTelefono());
                ((EditText)findViewById(R.id.web)).setText(((Protectora) yo).getWeb());
                ((EditText)findViewById(R.id.descripcion)).setText(((Protectora) yo).getDescripcion());
                ((EditText)findViewById(R.id.nombre)).setHint(R.string.hint_nombre_protectora);
                (findViewById(R.id.telefono)).setVisibility(View.VISIBLE);
                (findViewById(R.id.web)).setVisibility(View.VISIBLE);
                (findViewById(R.id.descripcion)).setVisibility(View.VISIBLE);
                (findViewById(R.id.servicios)).setVisibility(View.VISIBLE);
            }
        }

    }

    public void tutorial(View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        String p = unidogs.misDatos().getParametros().getPerfilTutorial().contains("http://") || unidogs.misDatos().getParametros().getPerfilTutorial().contains("https://") ? unidogs.misDatos().getParametros().getPerfilTutorial() :
                "http://" + unidogs.misDatos().getParametros().getPerfilTutorial();
        i.setData(Uri.parse(p));
        startActivity(i);
    }

    /**
     * Opens the image picker with extra "sel" set to 1; its reply comes back under
     * SELECCIONAR_FOTO.
     */
    public void elegirFoto(View v) {
        Intent foto = new Intent(getBaseContext(), SeleccionImagen.class);
        foto.putExtra("sel", 1);
        startActivityForResult(foto, SELECCIONAR_FOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity leaves the form untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECCIONAR_FOTO) {
                ImageView imageAvatar = (ImageView) findViewById(R.id.avatar);
                // The picker returns the chosen image as a Uri under the "foto" extra. Here it is
                // only previewed; modificar turns it into the file to upload.
                uriImage = data.getExtras().getParcelable("foto");
                ImageLoader.getInstance().displayImage(uriImage.toString(), imageAvatar);
            }

            if (requestCode == UBICACION){
                ((EditText)findViewById(R.id.direccion)).setText(data.getExtras().getString("direccion"));
                ((EditText)findViewById(R.id.cp)).setText(data.getExtras().getString("cp"));
                ((EditText)findViewById(R.id.localidad)).setText(data.getExtras().getString("localidad"));
                ((EditText)findViewById(R.id.provincia)).setText(data.getExtras().getString("provincia"));
                ((EditText)findViewById(R.id.pais)).setText(data.getExtras().getString("pais"));
                // getDouble yields 0.0 when the key is absent, so a reply without coordinates sets
                // both of them to zero.
                latitud = data.getExtras().getDouble("lat");
                longitud = data.getExtras().getDouble("lon");
                // Only the first confirmed location unlocks manual editing of the address fields
                // and hides the notice; later returns just refresh the values.
                if (!haConfirmadoLatLon) {
                    ((EditText)findViewById(R.id.direccion)).setEnabled(true);
                    ((EditText)findViewById(R.id.cp)).setEnabled(true);
                    ((EditText)findViewById(R.id.localidad)).setEnabled(true);
                    ((EditText)findViewById(R.id.provincia)).setEnabled(true);
                    ((EditText)findViewById(R.id.pais)).setEnabled(true);
                    ((TextView) findViewById(R.id.textView2)).setVisibility(View.GONE);
                    haConfirmadoLatLon = true;
                }
            }
        }
    }

    /**
     * Reads every field back and calls the update that matches the profile subtype. password stays
     * null, so this screen never sends a new password.
     */
    public void modificar(View v){
        String nombre;
        String password = null;
        String telefono;
        String direccion;
        String cp;
        String localidad;
        String provincia;
        String pais;
        String descripcion;
        String web;
        String sexo = null;
        String fechaNacimiento;
        String raza;
        File foto = null;

        direccion = ((EditText) findViewById(R.id.direccion)).getText().toString();
        cp = ((EditText) findViewById(R.id.cp)).getText().toString();
        localidad = ((EditText) findViewById(R.id.localidad)).getText().toString();
        provincia = ((EditText) findViewById(R.id.provincia)).getText().toString();
        pais = ((EditText) findViewById(R.id.pais)).getText().toString();
        nombre = ((EditText) findViewById(R.id.nombre)).getText().toString();
        // new File(URI) accepts only a file: URI. A syntax error is just logged and leaves foto
        // null, so the update goes out without a photo.
        if (uriImage != null) {
            try {
                foto = new File(new URI(uriImage.toString()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // Si es un perro, una empresa o una protectora
        if (yo instanceof Perro) {
            // Inverse of the mapping in onCreate: position 1 gives "H", position 2 gives "M", and
            // position 0 leaves sexo null.
            int s = ((Spinner) findViewById(R.id.sexo)).getSelectedItemPosition();
            if (s==1){
                sexo = "H";
            } else if (s==2){
                sexo = "M";
            }
            // The button text is dd-MM-yyyy when it comes from onCreate, unpadded d-M-yyyy when it
            // comes from the picker, or empty after borrarFecha.
            fechaNacimiento = ((Button) findViewById(R.id.fechaNacimiento)).getText().toString();
            raza = ((EditText) findViewById(R.id.raza)).getText().toString();
            descripcion = ((EditText) findViewById(R.id.descripcion)).getText().toString();
            // Proceso modificar perro
            unidogs.modificarUsuarioPerro(nombre, password, foto, raza, sexo, fechaNacimiento, direccion, cp, localidad, provincia, pais, descripcion, latitud, longitud);
        } else if (yo instanceof Empresa) {
            telefono = ((EditText) findViewById(R.id.telefono)).getText().toString();
            web = ((EditText) findViewById(R.id.web)).getText().toString();
            descripcion = ((EditText) findViewById(R.id.descripcion)).getText().toString();
            ArrayList<Integer> seleccionados;
            // If the services dialog was never opened, no service ids are sent.
            if (filtros==null){
                seleccionados = new ArrayList<Integer>();
            } else {
                seleccionados = filtros.getSelected();
            }
            // Nothing on screen changes here; the screen closes only when a success reply reaches
            // onUnidogsRequestResult.
            unidogs.modificarUsuarioEmpresa(nombre, password, foto, telefono, web, descripcion, direccion, cp, localidad, provincia,
                    pais, latitud, longitud, seleccionados);
        } else if (yo instanceof Protectora) {
            telefono = ((EditText) findViewById(R.id.telefono)).getText().toString();
            web = ((EditText) findViewById(R.id.web)).getText().toString();
            descripcion = ((EditText) findViewById(R.id.descripcion)).getText().toString();
            ArrayList<Integer> seleccionados;
            if (filtros==null){
                seleccionados = new ArrayList<Integer>();
            } else {
                seleccionados = filtros.getSelected();
            }
            unidogs.modificarUsuarioProtectora(nombre, password, foto, telefono, web, descripcion, direccion, cp, localidad, provincia,
                    pais, latitud, longitud, seleccionados);
        }
    }

    public void atras(View v){
        finish();
    }

    @Override
    public void onUnidogsRequestResult(Pair<Result, ArrayList> result) {
        String msg = null;
        // Dispatches on the request that produced the reply; tags not listed here are ignored.
        switch (result.first.getResultFrom()) {
            case Unidogs.FROM_USER_UPDATE:
                if (result.first.isError()){
                    msg = result.first.getMensaje();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    msg = result.first.getMensaje();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                    // Removing the avatar URL from both the disk and memory caches makes the next
                    // load download it again rather than serve the old image. The loadImage call
                    // below refills the caches and ignores every callback.
                    DiscCacheUtil.removeFromCache(unidogs.misDatos().getFoto(), ImageLoader.getInstance().getDiscCache());
                    MemoryCacheUtil.removeFromCache(unidogs.misDatos().getFoto(), ImageLoader.getInstance().getMemoryCache());
                    ImageLoader.getInstance().loadImage(unidogs.misDatos().getFoto(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    // RESULT_OK tells the caller that the profile was changed.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // On success, the services button is cleared and enabled so the dialog can be opened.
            case Unidogs.FROM_GET_TIPOS_SERVICIOS:
                if (result.first.isError()){
                    msg = result.first.getMensaje();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    ((Button)findViewById(R.id.servicios)).setText("");
                    ((Button)findViewById(R.id.servicios)).setEnabled(true);
                }
                break;
            case Unidogs.FROM_GET_TIPOS_SERVICIOS_PROTECTORAS:
                if (result.first.isError()){
                    msg = result.first.getMensaje();
                    Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    ((Button)findViewById(R.id.servicios)).setText("");
                    ((Button)findViewById(R.id.servicios)).setEnabled(true);
                }
                break;
        }
    }

    /**
     * Shows the date picker; the fragment reports the chosen date through ponerFecha.
     */
    public void seleccionarFecha(View v){
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Expects a 1-based month and writes no zero padding, so (7, 3, y) shows "7-3-y". It also
     * reveals the button that clears the date.
     */
    public void ponerFecha(int year, int month, int day) {
        ((Button)findViewById(R.id.fechaNacimiento)).setText(day + "-" + month + "-" + year);
        ((Button)findViewById(R.id.btnBorrarFecha)).setVisibility(View.VISIBLE);
    }

    /**
     * Reaches the activity by casting getActivity(), so it must only be shown from EditarPerfil.
     * It is static so it holds no reference to the activity instance.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePickerDialog reports months from 0, hence the +1 before ponerFecha.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((EditarPerfil)getActivity()).ponerFecha(year,month+1,day);
        }
    }

    /**
     * Empties the date so modificar sends an empty string. v is the clear button itself, which
     * hides again.
     */
    public void borrarFecha(View v){
        ((Button)findViewById(R.id.fechaNacimiento)).setText("");
        v.setVisibility(View.GONE);
    }

    /**
     * Child 0 is the view showing the current choice. Both colours are taken from the name field
     * so the spinner matches the text inputs.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // La opción 0 se pinta con el color de una pista, el resto con el color de texto normal
        if (i==0){
            ((TextView)adapterView.getChildAt(0)).setTextColor(((EditText)findViewById(R.id.nombre)).getHintTextColors().getDefaultColor());
        } else {
            ((TextView)adapterView.getChildAt(0)).setTextColor(((EditText)findViewById(R.id.nombre)).getTextColors().getDefaultColor());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Opens the map screen, which starts from the current coordinates and a reach that depends on
     * the account type. Its reply arrives under UBICACION.
     */
    public void seleccionarDireccion(View v){
        Intent ubicacion = new Intent(EditarPerfil.this, TuUbicacion.class);
        ubicacion.putExtra("tipo", 5);
        ubicacion.putExtra("path", "");
        ubicacion.putExtra("km", getKmAlcance());
        ubicacion.putExtra("lat", latitud);
        ubicacion.putExtra("lon", longitud);
        startActivityForResult(ubicacion, UBICACION);
    }

    /**
     * Click handler for the address area: it only shows a hint, and only until a location has been
     * confirmed on the map.
     */
    public void haConfirmado(View v){
        if (!haConfirmadoLatLon)
            Toast.makeText(this, "Confirma antes tu posición en el mapa", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap at JPEG quality 100 to Unidogs/Image-n.jpg on external storage, with n
     * drawn from 0 to 9999. A file already holding that name is deleted and overwritten. Write
     * errors are only logged, and the File is returned either way.
     */
    public File bitmapToJPEG(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Unidogs");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    protected void onResume() {
        // Fetches the singleton again, then probes the profile: getId on a null profile throws
        // NullPointerException. That sends the user to MainActivity, where CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance and drops the activities above it.
        unidogs = Unidogs.getInstance(this);
        try {
            unidogs.misDatos().getId();
        } catch (NullPointerException e) {
            startActivity(new Intent(getBaseContext(), MainActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
        super.onResume();
    }

    /**
     * Reach passed to the map as "km", chosen by account type: "user" gets 1500, "company" 2500,
     * "shelter" 15000 and any other type 0.
     */
    private int getKmAlcance(){
        int km = 0;

        if (unidogs.misDatos().getTipoUsuario().equals("user")) {
            km = 1500;
        } else if (unidogs.misDatos().getTipoUsuario().equals("company")) {
            km = 2500;
        } else if (unidogs.misDatos().getTipoUsuario().equals("shelter")) {
            km = 15000;
        }

        return km;
    }

    /**
     * Opens in a browser the recovery address that PasswordOlvidado.direccion builds from the
     * account's mail.
     */
    public void restaurarPassword(View v){
        String url = PasswordOlvidado.direccion(unidogs.misDatos().getMail());
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Builds the dialog once, with the profile's current services preselected; the account type
     * picks argument 4 for "company" or 5 for "shelter".
     */
    public void seleccionarServicios(View v){
        if (filtros==null){
            if (unidogs.misDatos().getTipoUsuario().equals("company"))
                filtros = FiltroDialogo.getInstanceModificar(FiltroDialogo.TIPO_SERVICIOS, 4, ((Empresa)unidogs.misDatos()).getServicios());
                else if (unidogs.misDatos().getTipoUsuario().equals("shelter"))
                filtros = FiltroDialogo.getInstanceModificar(FiltroDialogo.TIPO_SERVICIOS, 5, ((Protectora)unidogs.misDatos()).getServicios());
        }

        // The isAdded check keeps a second show from running while the dialog is already attached.
        if(!filtros.isAdded())
            filtros.show(getFragmentManager(), "ServiciosDialogo");
    }

    /**
     * The dialog is cancelled, but the fragment stays in filtros, so its selection is still there
     * when modificar reads it.
     */
    @Override
    public void cerrarDialogo(View v) {
        filtros.getDialog().cancel();
    }

    @Override
    public void filtrarDialogo(View v) {
        filtros.dismiss();
    }
}
