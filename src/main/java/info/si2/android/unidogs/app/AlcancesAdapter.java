/*
 * Lists the available reach options, each name with a price label chosen by its position: the
 * first in hint grey with no label, then FREE in green, x3 and x10.
 */
package info.si2.android.unidogs.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.si2.android.unidogs.apiclient.Alcance;

import java.util.ArrayList;

public class AlcancesAdapter extends BaseAdapter {
	
	LayoutInflater inflator;
	ArrayList<Alcance> alcances;
	Context context;
	
	public AlcancesAdapter (Context context, ArrayList<Alcance> alcancesDisponibles){
        inflator = LayoutInflater.from(context);
       	this.alcances = alcancesDisponibles;
       	this.context = context;
	}

	public int getCount() {
		return alcances.size();
	}

	public Object getItem(int position) {
		return alcances.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	public View getView(int posicion, View convertView, ViewGroup parent) {
		View vista;
		// Always inflates a fresh row instead of recycling convertView, so a colour set for one
		// position never carries over to another.
		vista = inflator.inflate(R.layout.alcance_item, null);
		
		TextView alcance = (TextView) vista.findViewById(R.id.textView1);
		TextView descuento = (TextView) vista.findViewById(R.id.textView2);
		
		switch (posicion){
			case 0:
				alcance.setText(alcances.get(posicion).getNombre());
				
				alcance.setTextColor(context.getResources().getColor(R.color.gris_hint_texto));
				
				descuento.setText("");
				break;
				
			case 1:
				alcance.setText(alcances.get(posicion).getNombre());
				
				descuento.setText("FREE");
				descuento.setTextColor(context.getResources().getColor(R.color.verde_unidogs));
				break;
				
			case 2:
				alcance.setText(alcances.get(posicion).getNombre());
				
				descuento.setText("x3");
				break;
				
			case 3:
				alcance.setText(alcances.get(posicion).getNombre());
				
				descuento.setText("x10");
				break;

			// From position 4 on, neither text is set and the row shows the layout's defaults.
			default:
				break;
		} 
		
		
			
		
		return vista;
	}
}
