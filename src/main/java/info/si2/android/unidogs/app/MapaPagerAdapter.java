/*
 * Builds a fresh fragment for each cell of a 2 x 6 grid, and each fragment gets a Bundle snapshot
 * of the current data. Row 0 holds a start fragment in column 0 and map-image pages in columns 1
 * to 5. Row 1 holds a presentation fragment in column 0 and list pages in columns 1 to 5.
 * MapaPager.updatePagerAdapter swaps the data through the setters. The context must be a
 * MapaPager, because the loaded flag is read through a cast.
 */
package info.si2.android.unidogs.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Constructs fragments as requested by the GridViewPager.
 */
public class MapaPagerAdapter extends FragmentGridPagerAdapter {
    /**
     * getColumnCount ignores its row argument, so every row has this many columns.
     */
    public static final int NUM_COLUMS = 6;
    private static final int NUM_ROWS = 2;
    private final Context mContext;
    private boolean isTimeOut;
    private ArrayList<Bitmap> bitmaps;
    /**
     * References handed in by the caller or by the setters; they are stored as given, not copied.
     */
    private ArrayList<String> tipos, nombres, descripciones;

    public MapaPagerAdapter(Context ctx, FragmentManager fm, ArrayList<Bitmap> bitmaps, ArrayList<String> tipos, ArrayList<String> nombres, ArrayList<String> descripciones, boolean isTimeOut) {
        super(fm);
        mContext = ctx;

        this.bitmaps = bitmaps;
        this.tipos = tipos;
        this.nombres = nombres;
        this.descripciones = descripciones;
        this.isTimeOut = isTimeOut;
    }

    @Override
    protected void setCurrentColumnForRow(int row, int currentColumn) {
        super.setCurrentColumnForRow(row, currentColumn);
    }

    @Override
    public Fragment getFragment(int row, int col) {
        if(row==0){
            if(col==0) {
                final Bundle bundle = new Bundle();
                // Start page gets the loaded flag and the walk-mode state read from MapaPager's
                // statics at creation time.
                bundle.putBoolean("loaded", ((MapaPager) mContext).getLoaded());
                bundle.putBoolean("isModoPaseo", MapaPager.isModoPaseo());
                Fragment fragment;
                fragment = new InicioFragment();
                fragment.setArguments(bundle);
                return fragment;
            }else{
                final Bundle bundle = new Bundle();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // With a null bitmap list the page gets no "mapImage" key, only its position and
                // flags.
                if (bitmaps!=null){
                    // Column col shows bitmaps.get(col - 1): column 1 uses index 0 and column 5
                    // uses index 4, so a list with fewer than five entries throws
                    // IndexOutOfBoundsException. PNG is lossless, so the quality value 75 has no
                    // effect.
                    bitmaps.get(col-1).compress(Bitmap.CompressFormat.PNG, 75, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream .toByteArray();

                    bundle.putByteArray("mapImage", byteArray);
                }
                bundle.putInt("position", col);
                bundle.putBoolean("loaded", ((MapaPager) mContext).getLoaded());
                bundle.putBoolean("isTimeOut", isTimeOut);
                Fragment fragment;
                fragment = new MapaPage();
                fragment.setArguments(bundle);
                return fragment;
            }
        }else{
            if(col==0) {
                return new FragmentPresentacion();
            }else {
                final Bundle bundle = new Bundle();
                // Each list column gets the full lists plus its own column number in "position".
                bundle.putStringArrayList("tipos", tipos);
                bundle.putStringArrayList("nombres", nombres);
                bundle.putStringArrayList("descripciones", descripciones);
                bundle.putBoolean("loaded", ((MapaPager) mContext).getLoaded());
                bundle.putInt("position", col);
                bundle.putBoolean("isTimeOut", isTimeOut);
                Fragment fragment;
                fragment = new FragmentListView();
                fragment.setArguments(bundle);
                return fragment;
            }
        }
    }

    @Override
    public int getRowCount() {
        return NUM_ROWS;
    }

    @Override
    public int getColumnCount(int i) {
        return NUM_COLUMS;
    }

    public void setBitmapsImages(ArrayList<Bitmap> imagen) {
        this.bitmaps = imagen;
    }

    public void setTipos(ArrayList<String> tipos) {
        this.tipos = tipos;
    }

    public void setNombres(ArrayList<String> nombres) {
        this.nombres = nombres;
    }

    public void setDescripciones(ArrayList<String> descripciones) {
        this.descripciones = descripciones;
    }

    /**
     * Setter, despite its name; it stores the flag that later fragment bundles get as "isTimeOut".
     */
    public void isTimeOut(boolean timeOut) {
        isTimeOut = timeOut;
    }
}
