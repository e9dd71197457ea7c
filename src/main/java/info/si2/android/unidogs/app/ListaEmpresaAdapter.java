/*
 * Renders each Empresa as a list row, with the name in one text view and a composed address in the
 * other. Rows the list recycles are reused through an ItemHolder kept as the view's tag.
 */
package info.si2.android.unidogs.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.Empresa;

import java.util.ArrayList;

public class ListaEmpresaAdapter extends ArrayAdapter<Empresa>{
	private Context context;
	private int layout;
	private ArrayList<Empresa> datos;
	/**
	 * Constructor
	 * @param context
	 * @param layout
	 * @param resource
	 */
	public ListaEmpresaAdapter(Context context, int layout,
			ArrayList<Empresa> resource) {
		super(context, layout, resource);
		this.context = context;
		datos = resource;
		this.layout = layout;
	}
	/**
	 * Obtiene la vista específica de cada elemento de la lista
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			// Inflating through the Activity requires the constructor's context to be an Activity;
			// any other Context fails this cast.
			LayoutInflater inflater = ((Activity) context)
					.getLayoutInflater();
			convertView = inflater.inflate(layout, parent, false);

			itemHolder = new ItemHolder();

			// The holder stores a reference to all the children views:
			itemHolder.nombre = (TextView) convertView
					.findViewById(R.id.textView1);
			itemHolder.direccion = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(itemHolder);
		} else {
			// A recycled row already carries its holder, so findViewById runs only once for each
			// newly created row.
			itemHolder = (ItemHolder) convertView.getTag();
		}
		Empresa empresa = datos.get(position);

		itemHolder.nombre.setText(empresa.getNombre());
		// The address reads "direccion, cp, provincia (PAIS)", so a pais of "es" shows as "(ES)".
		// getPais must not return null, since toUpperCase is called on it.
		itemHolder.direccion.setText(empresa.getDireccion() + ", "
				+ empresa.getCp() + ", " + empresa.getProvincia() + " ("
				+ empresa.getPais().toUpperCase() + ")");

		return convertView;
	}

	/**
	 * Clase para almacenar los campos a mostrar 
	 *
	 */
	static class ItemHolder {
		TextView nombre;
		TextView direccion;
	}

}
