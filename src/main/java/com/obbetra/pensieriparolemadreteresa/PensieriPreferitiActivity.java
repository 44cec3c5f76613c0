/*
 * Shows the user's favourite thoughts. onCreate reads the favourite ids from DbClass, keeps those
 * entries of the application's thought list whose id appears among them, and binds the result to a
 * ListView through PensieriAdapter. When nothing matches, the list is hidden and an empty-state
 * layout is shown instead.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.pensieriparolemadreteresa.data.Pensiero;
import com.obbetra.pensieriparolemadreteresa.db.DbClass;

import java.util.ArrayList;
import java.util.List;

public class PensieriPreferitiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pensieripreferiti);

        findViewById(R.id.icona_indietro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PensieriPreferitiActivity.this.onBackPressed();
            }
        });
        DbClass db = new DbClass(getApplicationContext());
        List<Integer> idPreferiti = db.listPensiriPreferiti();
        List<Pensiero> pensieri = getSDVApplication().getParolaList();
        List<Pensiero> pensieriPreferiti = new ArrayList<>();
        // The result follows the order of getParolaList, not of the stored ids; an id stored twice
        // would add its thought twice.
        for(Pensiero p : pensieri){
            for(Integer i : idPreferiti){
                if(i == p.getId()){
                    pensieriPreferiti.add(p);
                }
            }
        }
        ListView listView = findViewById(R.id.listapensieri);
        LinearLayout linearLayout = findViewById(R.id.no_pensieripreferiti);
        // The two views are shown in turn: an empty result hides the list and shows the
        // empty-state layout.
        listView.setVisibility(pensieriPreferiti.size() == 0 ? View.GONE : View.VISIBLE);
        linearLayout.setVisibility(pensieriPreferiti.size() == 0 ? View.VISIBLE: View.GONE);
        listView.setAdapter(new PensieriAdapter(pensieriPreferiti));
    }

    /**
     * Shows the given list as it was passed in, one text row per thought.
     */
    public class PensieriAdapter extends BaseAdapter{
        private List<Pensiero> pensieri = new ArrayList<>();
        public PensieriAdapter(List<Pensiero> pensieriList){
            this.pensieri = pensieriList;
        }

        @Override
        public int getCount() {
            return pensieri.size();
        }

        @Override
        public Object getItem(int i) {
            return pensieri.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, with no reuse of the recycled view; passing the
            // parent with attachToRoot false gives it the parent's layout params.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.pensiero_lista, viewGroup, false);
            TextView testoPensiero = row.findViewById(R.id.pensierotesto);
            testoPensiero.setText(pensieri.get(i).getTesto());
            return row;
        }
    }
}
