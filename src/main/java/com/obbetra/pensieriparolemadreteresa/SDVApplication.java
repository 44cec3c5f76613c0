/*
 * Builds, once per process, the objects that activities share: a FontManager, an ApiManager, an
 * interstitial ad holder, the list of thoughts and the list of background images, both lists
 * parsed from JSON files in the assets. Activities reach these through the getters; the daily
 * screen, for example, searches getParolaList by id. The lists are loaded synchronously in
 * onCreate, so they are filled before any activity starts, and a load error leaves a partial or
 * empty list instead of stopping start-up.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.obbetra.pensieriparolemadreteresa.data.Pensiero;
import com.obbetra.pensieriparolemadreteresa.data.Sfondi;
import com.obbetra.pensieriparolemadreteresa.utils.ApiManager;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDVApplication extends Application{

    private FontManager fontManager;
    private List<Pensiero> parolaList;
    private List<Sfondi> sfondiList;
    private ApiManager apiManager;
    /**
     * Starts as true; other code can switch it off through the setter.
     */
    private boolean mostraPubblicita = true;
    private InterstitialAd interstitialAds; //variabile per gestione pubblicità

    @Override
    public void onCreate() {
        super.onCreate();
        apiManager = new ApiManager();
        fontManager = new FontManager(this);
        // Both JSON assets are read and parsed on the main thread during application start-up.
        parolaList = leggiPensieri(this);
        sfondiList = imgSfondi(this);
        interstitialAds = new InterstitialAd(this);
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public List<Pensiero> getParolaList() {
        return parolaList;
    }

    public List<Sfondi> getSfondiList() {
        return sfondiList;
    }

    public ApiManager getApiManager() {
        return apiManager;
    }

    public boolean isMostraPubblicita() {
        return mostraPubblicita;
    }

    public void setMostraPubblicita(boolean mostraPubblicita) {
        this.mostraPubblicita = mostraPubblicita;
    }

    public InterstitialAd getInterstitialAds() {
        return interstitialAds;
    }

    public void setInterstitialAds(InterstitialAd interstitialAds) {
        this.interstitialAds = interstitialAds;
    }

    /**
     * Legge il file json dalla cartella assets e crea la lista di objects Pensieri
     */
    public List<Pensiero> leggiPensieri(Context context) {
        List<Pensiero> pensieros = new ArrayList<>();

        AssetManager assetManager = context.getAssets();

        //legge il file json dei pensieri nella lingua corrente
        String jFile = "";
        Lingua lingua = new Lingua();
        // Codes 1, 2 and 4 select the Italian, Spanish and Portuguese files; any other code falls
        // back to English.
        switch (lingua.getLingua()) {
            case 1: { //italiano
                jFile = "pensieri.json";
                break;
            }
            case 2: { //es
                jFile = "pensieri_es.json";
                break;
            }
            case 4: { //pt
                jFile = "pensieri_pt.json";
                break;
            }
            default: { //default
                jFile = "pensieri_en.json";
            }
        }

        //i byte vengono decodificati solo alla fine per non spezzare i caratteri multibyte
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            InputStream json = assetManager.open(jFile);
            // read returns -1 at the end of the stream, which ends the loop; a zero-length read
            // just writes nothing.
            while ((length = json.read(buffer)) >= 0) {
                buf.write(buffer, 0, length);
            }
            json.close();
            // Each element needs an integer ID and a string TESTO; the ID is the day number that
            // the daily screen looks up.
            JSONArray jsonArray = new JSONArray(buf.toString("UTF-8"));
            for (int i = 0; i < jsonArray.length(); i++) {
                Pensiero pensiero = new Pensiero();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                pensiero.setId(jsonObject.getInt("ID"));
                pensiero.setTesto(jsonObject.getString("TESTO"));
                pensieros.add(pensiero);
            }

        } catch (Exception e) {
            // Any failure, from a missing asset to a malformed element, is only printed, and the
            // entries parsed before it stay in the returned list.
            e.printStackTrace();
        }

        return pensieros;
    }

    /**
     * ritorna la lista delle immagini di sfondo
     */
    public List<Sfondi> imgSfondi(Context context) {
        List<Sfondi> sfondis = new ArrayList<>();
        AssetManager assetManager = context.getAssets();

        StringBuilder buf = new StringBuilder();
        byte[] buffer = new byte[1024];
        int length;
        try {
            // Same loop as leggiPensieri, except that each chunk is turned into a String as soon
            // as it is read, using the platform default charset.
            InputStream json = assetManager.open("img_sfondi.json");
            while ((length = json.read(buffer)) >= 0) {
                buf.append(new String(buffer, 0, length));
            }
            json.close();
            JSONArray jsonArray = new JSONArray(buf.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                Sfondi sfondi = new Sfondi();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element needs an IMG string, which is later resolved as a drawable resource
                // name.
                sfondi.setImg(jsonObject.getString("IMG"));
                sfondis.add(sfondi);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sfondis;
    }

}
