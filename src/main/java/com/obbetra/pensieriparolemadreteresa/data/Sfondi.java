package com.obbetra.pensieriparolemadreteresa.data;

/**
 * Uno sfondo: img è il nome del drawable (IMG in img_sfondi.json).
 */
public class Sfondi {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
