/*
 * Maps the JVM's default locale language, read once at construction, to one of eight integer
 * language codes, falling back to English for any unlisted language.
 */
package com.obbetra.pensieriparolemadreteresa.utils;

import java.util.Locale;

public class Lingua {

    public static final int EN = 0;
    public static final int IT = 1;
    public static final int ES = 2;
    public static final int FR = 3;
    public static final int PT = 4;
    public static final int DE = 5;
    public static final int PL = 6;
    public static final int GR = 7;
    /**
     * Always one of the constants above, from 0 to 7.
     */
    private int lingua = 0;

    public Lingua() {

        // Read only here, so a later change to the default locale does not affect an existing
        // instance.
        String language = Locale.getDefault().getLanguage();

        if ( language.equals(Locale.ITALIAN.toString()) ) {
            lingua = Lingua.IT;
        } else if ( language.equals("es") ) {
            lingua = Lingua.ES;
        } else if ( language.equals(Locale.FRENCH.toString()) ) {
            lingua = Lingua.FR;
        } else if ( language.equals("pt") ) {
            lingua = Lingua.PT;
        } else if ( language.equals(Locale.GERMAN.toString()) ) {
            lingua = Lingua.DE;
        } else if ( language.equals("pl") ) {
            lingua = Lingua.PL;
        } else if ( language.equals("el") ) {
            // Greek is matched by its ISO code "el", though the constant is named GR.
            lingua = Lingua.GR;
        } else {
            lingua = Lingua.EN;
        }
    }

    public int getLingua() {
        return lingua;
    }
}
