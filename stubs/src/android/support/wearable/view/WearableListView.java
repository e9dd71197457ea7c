// Stand-in for the Wear UI library (WearableListView): a ListView whose rows come from view holders.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends ListView here, while the library's WearableListView extends RecyclerView.
 */
public class WearableListView extends ListView {
	public abstract static class Adapter {
		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public abstract int getItemCount();
	}

	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public interface ClickListener {
		void onClick(ViewHolder v);

		void onTopEmptyRegionClick();
	}

	private final Map<View, ViewHolder> holders = new HashMap<>();
	private ClickListener oyente;

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// onTopEmptyRegionClick is never called here, unlike the Wear library, which calls it on a
		// tap above the first item.
		setOnItemClickListener((padre, vista, posicion, id) -> {
			if (oyente != null)
				oyente.onClick(holders.get(vista));
		});
	}

	/** Touch handling is the ListView's own. */
	public void setGreedyTouchMode(boolean greedy) {
	}

	public void setClickListener(ClickListener listener) {
		oyente = listener;
	}

	public void setAdapter(final Adapter adapter) {
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View reciclada, ViewGroup padre) {
				ViewHolder h = holders.get(reciclada);
				if (h == null) {
					h = adapter.onCreateViewHolder(padre, 0);
					holders.put(h.itemView, h);
				}
				adapter.onBindViewHolder(h, position);
				return h.itemView;
			}
		});
	}
}
