/*
 * Exposes a regular and a bold Typeface through two getters; the constructor assigns neither
 * field, so both keep their default of null.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private Typeface font;
    private Typeface fontBold;



    public FontManager(Context context) {

    }

    public Typeface getFont(){
        return font;
    }

    public Typeface getFontBold(){
        return fontBold;
    }


}
