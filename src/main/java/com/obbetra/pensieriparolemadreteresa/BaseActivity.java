/*
 * Shared base for the app's activities: it casts the application, checks for an active network,
 * and keeps a terms-seen flag in private SharedPreferences. It also builds an icon-and-text toast
 * from a custom layout, tracks a single non-cancelable wait dialog, and parses HTML strings with
 * the API that matches the device's Android level. Subclasses call these helpers directly; no
 * lifecycle method is overridden here.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity {


    public final static String VERSIONNAME = BuildConfig.VERSION_NAME;
    public final static int MAX_LENGHT_POST = 300; //numero massimo di caratteri per un post
    public final static int MAX_LENGHT_NAME = 20;  //numero massimo di caratteri per il nome di un utente

    /**
     * Name of the private preferences file that holds the terms flag; setTermsSeen and isTermsSeen
     * must use this same name and the same "SEEN" key, so the value written by one is the one read
     * by the other.
     */
    private static final String PREFERENCES = "SharedPreferencesTermsStPio";

    /**
     * At most one wait dialog is tracked at a time; showWaitDialog replaces it and
     * dismissWaitDialog clears it, so null means none is showing from this activity.
     */
    private WaitDialog waitDialog;



    /**
     * The cast only succeeds if the manifest declares SDVApplication as the application class;
     * otherwise it throws ClassCastException.
     */
    public SDVApplication getSDVApplication(){
        return (SDVApplication) getApplication();
    }

    /** Verifica se la connessione è attiva */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports an active network; the NetworkInfo state itself
        // is not inspected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    public void setTermsSeen(boolean seen){
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SEEN", seen);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public boolean isTermsSeen(){
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // Defaults to false, so before any setTermsSeen call the terms count as not seen.
        return sharedPreferences.getBoolean("SEEN", false);
    }

    public void getCustomToast(int imgMarker, int message){
        // Resolves the string resource id and delegates, so both overloads build the same toast.
        getCustomToast(imgMarker, getString(message));
    }

    public void getCustomToast(int imgMarker, String message){

        Toast toast    = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // The toast_custom layout must contain img_toast and testo_toast, which are filled in
        // below.
        View toastLayout = mInflater.inflate(R.layout.toast_custom, (ViewGroup) findViewById(R.id.toast_layout));

        ImageView img      = toastLayout.findViewById(R.id.img_toast);
        img.setImageResource(imgMarker);

        TextView text = toastLayout.findViewById(R.id.testo_toast);
        text.setText(message);

        toast.setView(toastLayout);
        toast.show();
    }


    public void showWaitDialog(){
        // Dismissing first means a repeated call replaces the previous dialog instead of leaving
        // an untracked one on screen.
        dismissWaitDialog();
        waitDialog = new WaitDialog(this);
        waitDialog.show();
    }

    public void dismissWaitDialog(){
        if (waitDialog != null){
            waitDialog.dismiss();
            // Clearing the field makes a second dismiss call do nothing.
            waitDialog=null;
        }
    }

    public String getHtmltoString(String testo){
        // Returns only the text of the parsed HTML: tags are dropped and entities decoded, so
        // "<b>A&amp;B</b>" becomes "A&B".
        return getHtml(testo).toString();
    }


    public Spanned getHtml(String testo){
        Spanned result;
        // The overload taking a flag exists from API 24; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            result=Html.fromHtml(testo, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result=Html.fromHtml(testo);
        }

        return result;
    }


    //////////////////////////////////////////// DIALOG ///////////////////////////////////////////

    private class WaitDialog extends Dialog {

        public WaitDialog(Context context) {
            super(context);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The transparent window background lets the progress_dialog layout show without the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.progress_dialog);
            // Back and outside touches do not close it; it stays until dismissWaitDialog is
            // called.
            setCancelable(false);
        }

    }


}
