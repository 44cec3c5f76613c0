/*
 * Shows the background images listed by the application in a grid and lets the user set one of
 * them as the device wallpaper. Each list entry holds a drawable name that is resolved with
 * getIdentifier wherever an image is needed: in the grid cells, which Picasso loads, and in the
 * dialog opened by tapping a cell, whose button passes the same resource to WallpaperManager.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbetra.pensieriparolemadreteresa.data.Sfondi;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class SfondiActivity extends BaseActivity{

    private List<Sfondi> sfondiList;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfondi);

        GridView gridView = findViewById(R.id.grid_sfondi);
        // Screen width in pixels, read once; the adapter sizes every cell image from it.
        width = getResources().getDisplayMetrics().widthPixels;
        sfondiList = getSDVApplication().getSfondiList();

        gridView.setAdapter(new SfondiAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes sfondiList directly, because the adapter shows that list in
                // order.
                new DialogSfondi(sfondiList.get(position).getImg()).show();
            }
        });
    }

    private class DialogSfondi extends Dialog {

        private String img;

        private DialogSfondi(String imgSfondo) {
            super(SfondiActivity.this);
            this.img = imgSfondo;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_sfondo);

            ImageView sfondo = findViewById(R.id.sfondo);
            // getIdentifier returns 0 when no drawable has that name.
            sfondo.setImageResource(getResources().getIdentifier(img, "drawable", getPackageName()));

            findViewById(R.id.set_sfondo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WallpaperManager myWallpaperManager
                            = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        // setResource can throw IOException; in either case a toast reports the
                        // outcome and the dialog then closes.
                        myWallpaperManager.setResource(getResources().getIdentifier(img, "drawable", getPackageName()));
                        Toast.makeText(SfondiActivity.this, getResources().getString(R.string.sfondo_settato), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(SfondiActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            });
        }
    }

    private class SfondiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sfondiList.size();
        }

        @Override
        public Object getItem(int position) {
            return sfondiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell's image is loaded by Picasso, resized to half the screen width by the full
            // screen width and centre-cropped, so a screen 1080 pixels wide gets 540 by 1080 pixel
            // images.
            ViewHolder viewHolder;
            View v;
            // View recycling: a new cell is inflated and its ImageView cached in the tag only when
            // no old view is offered; otherwise the cached holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(SfondiActivity.this).inflate(R.layout.single_item_sfondo, null);
                viewHolder.img = v.findViewById(R.id.img);
                v.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            //Utilizzo di Picasso per caricare le immagini ridimensionate
            Picasso.with(SfondiActivity.this)
                    .load(getResources().getIdentifier(sfondiList.get(position).getImg(), "drawable", getPackageName()))
                    .resize(width/2, width)
                    .centerCrop()
                    .into(viewHolder.img);

            return v;
        }

        /**
         * Caches the cell's ImageView so that recycled views skip findViewById.
         */
        private class ViewHolder {
            ImageView img;
        }
    }
}
