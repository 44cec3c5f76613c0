/*
 * Shows the biography string and lets the user shrink or enlarge its text one pixel per tap with
 * two buttons.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class BioActivity extends BaseActivity {


    private TextView bio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);

        bio = findViewById(R.id.bio);
        bio.setText(getResources().getString(R.string.bio));


        findViewById(R.id.testo_minore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX; for
                // example 42px becomes 41px.
                float px = bio.getTextSize()-1;
                bio.setTextSize(TypedValue.COMPLEX_UNIT_PX,px);
            }
        });
        findViewById(R.id.testo_maggiore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-pixel step upward, from 42px to 43px.
                float px = bio.getTextSize()+1;
                bio.setTextSize(TypedValue.COMPLEX_UNIT_PX,px);
            }
        });
    }



}
