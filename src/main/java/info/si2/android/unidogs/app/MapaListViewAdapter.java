/*
 * Feeds a WearableListView from three parallel string lists and one icon. Each row gets the icon
 * in its circle and text built from the name and, on some pages, the description at the same
 * index. The row count comes from tipos, so nombres and descripciones must be at least that long.
 * Each bound row's view is tagged with its index, which FragmentListView.onClick reads back.
 */
package info.si2.android.unidogs.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class MapaListViewAdapter extends WearableListView.Adapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    private int page;

    /**
     * The constructor stores the caller's lists as given, so the rows show whatever
     * FragmentListView.initDataAdapter placed in them.
     */
    private ArrayList<String> tipos;
    private ArrayList<String> nombres;
    private ArrayList<String> descripciones;
    private Drawable icon;

    public MapaListViewAdapter(Context context, ArrayList<String> tipos, ArrayList<String> nombres, ArrayList<String> descripciones, Drawable icon, int page) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        this.tipos = tipos;
        this.nombres = nombres;
        this.descripciones = descripciones;
        this.icon = icon;
        this.page = page;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate our custom layout item_list_view.xml
        mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.item_list_view, null);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

        // retrieve the text view
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        if(page == 1 || page == 2 || page == 3) {
            // Pages 1, 2 and 3 show the name in bold with the description on the next line, parsed
            // as HTML. For example, Park and Open become <b>Park</b><br>Open. Other pages show the
            // name alone as plain text.
            itemHolder.textView.setText(Html.fromHtml("<b>" + nombres.get(position) + "</b><br>" + descripciones.get(position)));
        } else {
            itemHolder.textView.setText(nombres.get(position));
        }

        // replace list item's metadata.
        holder.itemView.setTag(position);

        // show the page's icon in the circle
        itemHolder.mCircle.setImageDrawable(icon);
    }

    @Override
    public int getItemCount() {
        return tipos.size();
    }

    /**
     * Looks up the text and circle views once when a row is inflated, so binding does not search
     * the view tree again.
     */
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textView;
        private CircledImageView mCircle;

        public ItemViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.name);
            mCircle = (CircledImageView) itemView.findViewById(R.id.circle);
        }
    }

}
