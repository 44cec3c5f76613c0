package com.obbetra.pensieriparolemadreteresa.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Il profilo dell'utente: nome e foto, la foto come byte JPEG.
 */
public class User {

    private int id;
    private String name;
    private byte[] img;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    /**
     * La foto decodificata, o null quando non ce n'è una.
     */
    public Bitmap getBitmap() {
        return img == null || img.length == 0 ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
    }
}
