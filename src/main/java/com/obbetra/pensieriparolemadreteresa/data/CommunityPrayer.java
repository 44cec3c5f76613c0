/*
 * Carries one post of the online board: id, author name, date text, post text and the author's
 * image as raw bytes. The image has a setter but no getter, so callers reach it only through
 * getBitmap, which decodes the bytes again on every call.
 */
package com.obbetra.pensieriparolemadreteresa.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Un post della bacheca online, come lo manda il server.
 */
public class CommunityPrayer {

    private long idPrayer;
    private String name;
    private String datePrayer;
    private byte[] img;
    private String prayer;

    public long getIdPrayer() {
        return idPrayer;
    }

    public void setIdPrayer(long idPrayer) {
        this.idPrayer = idPrayer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatePrayer() {
        return datePrayer;
    }

    public void setDatePrayer(String datePrayer) {
        this.datePrayer = datePrayer;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public String getPrayer() {
        return prayer;
    }

    public void setPrayer(String prayer) {
        this.prayer = prayer;
    }

    /**
     * L'immagine dell'autore, o null quando il post non ne ha.
     */
    public Bitmap getBitmap() {
        // Null and zero-length arrays give null without decoding; any other array goes to
        // BitmapFactory, which also returns null for bytes it cannot decode.
        return img == null || img.length == 0 ? null : BitmapFactory.decodeByteArray(img, 0, img.length);
    }
}
