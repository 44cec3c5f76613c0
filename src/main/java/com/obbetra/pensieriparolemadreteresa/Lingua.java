/*
 * Maps the device's default locale language to one of eight integer constants, falling back to EN
 * when none matches. The choice is made once in the constructor and read through getLingua.
 */
package com.obbetra.pensieriparolemadreteresa;

import java.util.Locale;

public class Lingua {

    private int lingua;

    public static final int EN = 0;
    public static final int IT = 1;
    public static final int ES = 2;
    public static final int FR = 3;
    public static final int PT = 4;
    public static final int DE = 5;
    public static final int PL = 6;
    public static final int GR = 7;


    public Lingua() {
        // EN is the default and stays when the language matches no branch, for example "ja".
        this.lingua = EN;

        // Each language matches on its language code alone, regardless of country.
        String lang = Locale.getDefault().getLanguage();

        // Locale.ITALIAN.toString() is "it", so this compares two-letter codes just as the literal
        // branches do.
        if (lang.equals(Locale.ITALIAN.toString())){
            this.lingua = IT;
        } else if (lang.equals("es")){
            this.lingua = ES;
        } else if (lang.equals(Locale.FRENCH.toString())){
            this.lingua = FR;
        } else if (lang.equals("pt")){
            this.lingua = PT;
        } else if (lang.equals(Locale.GERMAN.toString())){
            this.lingua = DE;
        } else if (lang.equals("pl")){
            this.lingua = PL;
        } else if (lang.equals("el")){
            this.lingua = GR;
        }
    }

    /**
     * The value is fixed at construction, so a locale change made later needs a new Lingua
     * instance.
     */
    public int getLingua() {
        return lingua;
    }
}
