package com.obbetra.pensieriparolemadreteresa.data;

/**
 * Un pensiero: il numero del giorno dell'anno (ID) e il suo testo (TESTO).
 */
public class Pensiero {

    private int id;
    private String testo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTesto() {
        return testo;
    }

    public void setTesto(String testo) {
        this.testo = testo;
    }
}
