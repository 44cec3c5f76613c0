/*
 * Shows one thought per day of the year, starting from today's day number, and lets the user step
 * to the previous or next one, mark it as a favourite, resize its text, and open a small menu to
 * hear it read aloud or copy it. The field giorno is the shared cursor: each navigation handler
 * changes it, then re-reads the thought, the date label, the number label and the favourite state
 * from it, in the same order as onCreate. Thoughts come from the list held by the application
 * object, and favourites come from DbClass. The TextToSpeech engine is created in onCreate,
 * stopped in onPause and shut down on back or in onDestroy.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetra.pensieriparolemadreteresa.data.Pensiero;
import com.obbetra.pensieriparolemadreteresa.db.DbClass;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PensieroGiornoActivity extends BaseActivity implements TextToSpeech.OnInitListener{

    private static final String LOG_TAG = PensieroGiornoActivity.class.getSimpleName();

    private TextView dataText, testo, pensieroNum;
    /**
     * audio is the play/stop icon inside DialogMore; it stays null until a dialog has been created
     * once, which is why onInit and the navigation handlers check it before use.
     */
    private ImageView preferito, audio;
    /**
     * Mirrors whether giorno is stored among the favourites; the star button uses it to choose
     * between removing and adding, so it is refreshed each time giorno changes.
     */
    private boolean pensieroPreferito;
    /**
     * Entry currently shown; the dialog's copy and read-aloud actions take their text from it
     * rather than from the TextView.
     */
    private Pensiero pensieroDelGiorno;
    private int giorno; //numero del pensiero (numero del giono nell'anno)
    /**
     * Created with this activity as its init listener, so onInit is called once the engine has
     * finished starting up.
     */
    private TextToSpeech textToSpeech;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pensierogiorno);

        dataText = findViewById(R.id.pensiero_data);
        pensieroNum = findViewById(R.id.pensiero_num);
        testo = findViewById(R.id.pensiero_testo);
        preferito = findViewById(R.id.preferito);
        textToSpeech = new TextToSpeech(this, this);

        //Conterrà il numero del pensiero -> es pensiero del giorno associato a questo numero
        giorno = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // DAY_OF_YEAR runs from 1 to 365, or to 366 in a leap year, and is also the thought's id;
        // componiData turns it back into a date of the current year.
        dataText.setText(componiData(giorno));
        pensieroNum.setText(getResources().getString(R.string.pensnum, String.valueOf(giorno)));

        //Controlliamo se il pensiero del giorno è stato inserito tra i preferiti
        pensieroPreferito = isPreferito(giorno);
        preferito.setImageResource(pensieroPreferito? R.drawable.icon_preferitosi: R.drawable.icon_preferitono);

        //Pensiero del giorno
        pensieroDelGiorno = leggiPensieroDelGiorno(giorno);
        testo.setText(pensieroDelGiorno.getTesto());

        //Bottone indietro
        findViewById(R.id.icona_indietro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Bottone altro
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and its onCreate points the shared audio
                // field at that dialog's icon.
                new DialogMore().show();
            }
        });

        //Animazione testo
        animaTesto();

        //bottoni per andare al pensiero seguente o precedente
        findViewById(R.id.precedente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se c'è la lettura del testo si interrompe
                if (textToSpeech.isSpeaking()) {
                    // audio still refers to the icon of the last dialog built, so it is reset to
                    // play when speech is cut off here.
                    if (audio != null) {
                        audio.setImageResource(R.drawable.icon_play);
                    }
                    textToSpeech.stop();

                }
                //quando cambio pensiero, lo scroll deve tornare su 
                ((ScrollView)findViewById(R.id.scrollview)).fullScroll(ScrollView.FOCUS_UP);
                // Going back from day 1 wraps to the last day: 366 if the current year is a leap
                // year, otherwise 365.
                giorno --;
                //se questa è l'ultima parola della lista dell'anno precedente
                if (giorno == 0) {
                    // The calendar is used only for isLeapYear on the current year, so the wrap
                    // follows this year's length.
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    if (calendar.isLeapYear(calendar.get(Calendar.YEAR) )) {
                        giorno =  366;
                    } else {
                        giorno = 365;
                    }
                }

                //Pensiero del giorno
                pensieroDelGiorno = leggiPensieroDelGiorno(giorno);
                testo.setText(pensieroDelGiorno.getTesto());
                animaTesto();

                dataText.setText(componiData(giorno));
                pensieroNum.setText(getResources().getString(R.string.pensnum, String.valueOf(giorno)));

                //Controlliamo se il pensiero del giorno è stato inserito tra i preferiti
                pensieroPreferito = isPreferito(giorno);
                preferito.setImageResource(pensieroPreferito? R.drawable.icon_preferitosi: R.drawable.icon_preferitono);
            }
        });

        findViewById(R.id.successivo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se c'è la lettura del testo si interrompe
                if (textToSpeech.isSpeaking()) {
                    if (audio != null) {
                        audio.setImageResource(R.drawable.icon_play);
                    }
                    textToSpeech.stop();

                }
                //quando cambio pensiero, lo scroll deve tornare su
                ((ScrollView)findViewById(R.id.scrollview)).fullScroll(ScrollView.FOCUS_UP);
                giorno++;

                //se si è andati oltre l'ultima parola della lista dell'anno corrente
                if (giorno > 365) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                    if (calendar.isLeapYear(calendar.get(Calendar.YEAR))) { //se l'anno è bisestile
                        if (giorno == 367) {
                            giorno = 1;
                        }
                    } else {
                        giorno = 1;
                    }
                }

                //Pensiero del giorno
                pensieroDelGiorno = leggiPensieroDelGiorno(giorno);
                testo.setText(pensieroDelGiorno.getTesto());
                animaTesto();

                dataText.setText(componiData(giorno));
                pensieroNum.setText(getResources().getString(R.string.pensnum, String.valueOf(giorno)));

                //Controlliamo se il pensiero del giorno è stato inserito tra i preferiti
                pensieroPreferito = isPreferito(giorno);
                preferito.setImageResource(pensieroPreferito? R.drawable.icon_preferitosi: R.drawable.icon_preferitono);
            }
        });

        //Bottone preferito
        preferito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //se è già preferito
                if (pensieroPreferito) {
                    // Both branches write to the database by day number, then set the icon, the
                    // flag and the toast to match without re-reading the table.
                    DbClass dbClass = new DbClass(getApplicationContext());
                    dbClass.eliminaPensiro(giorno);
                    preferito.setImageResource(R.drawable.icon_preferitono);
                    pensieroPreferito = false;
                    getCustomToast(R.drawable.icon_preferitono, getString(R.string.delatepreferiti));
                }else {
                    DbClass dbClass = new DbClass(getApplicationContext());
                    dbClass.aggiungiPensiero(giorno);
                    preferito.setImageResource(R.drawable.icon_preferitosi);
                    pensieroPreferito = true;
                    getCustomToast(R.drawable.icon_preferitosi, getString(R.string.addpreferiti));
                }
            }
        });

        //Bottoni per modifica grandezza del testo
        findViewById(R.id.testo_minore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTextSize returns pixels, so the new size is applied in COMPLEX_UNIT_PX,
                // making each tap shrink the text by exactly one pixel.
                float size = testo.getTextSize();
                Log.i(LOG_TAG, "testo size (prima) " + size);
                size = size - 1;
                testo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                Log.i(LOG_TAG, "testo size - 5 = " + size);
            }
        });

        findViewById(R.id.testo_maggiore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the decrease button, making the text one pixel larger per tap.
                float size = testo.getTextSize();
                Log.i(LOG_TAG, "testo size (prima) " + size);
                size = size + 1;
                testo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                Log.i(LOG_TAG, "testo size - 5 = " + size);
            }
        });

    }


    /**
     * Permette di ottenere il pensiero del giorno
     * il parametro rappresenta il giorno dell'anno da 1 a 365 (con 365 gli anni non bisestili 366 con quelli bisestili)
     * Restituisce il pensiero del giorno passato come parametro
     */
    public Pensiero leggiPensieroDelGiorno(int giornoAnno) {
        // Linear scan of the application's list for the entry whose id equals the given day; the
        // first match is returned, and null is returned when none matches.
        for (Pensiero pensiero : getSDVApplication().getParolaList()) {
            if (pensiero.getId() == giornoAnno) {
                return pensiero;
            }
        }
        return null;
    }

    /**
     * Verifica se il pensiero è stato inserito nei preferiti o no
     */
    private boolean isPreferito(int numPens) {
        // Opens a DbClass on the application context and scans every stored favourite number; each
        // Integer is unboxed for the comparison with numPens.
        DbClass dbClass = new DbClass(getApplicationContext());
        for (Integer preferitoNum : dbClass.listPensiriPreferiti()) {
            if (preferitoNum == numPens) {
                return true;
            }
        }
        return false;
    }

    /**
     * Animazione per il testo di visualizzazione
     */
    private void animaTesto() {
        // Fades the text from fully transparent to opaque over 1500 ms, and fillAfter keeps it
        // opaque once the animation ends. It is called after each text change so that a new
        // thought fades in.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        testo.startAnimation(alphaAnimation);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setFillAfter(true);
    }

    /**
     * Mostra la data del pensiero
     */
    private String componiData(int day) {
        // Setting DAY_OF_YEAR moves today's calendar to that day of the current year, so 32 gives
        // the 1st of February. The weekday and month names come from the default locale, each with
        // its first letter upper-cased, and are joined as weekday, day of month and month with
        // spaces between them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, day);
        return (Character.toString(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).charAt(0))).toUpperCase(Locale.getDefault()) +
                calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).substring(1) + " " +
                calendar.get(Calendar.DAY_OF_MONTH) + " " + ((Character.toString(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).charAt(0))).toUpperCase(Locale.getDefault())) +
                calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).substring(1);
    }


    @Override
    public void onInit(int status) {
        // Only on success is the language set to the device locale and the dialog's play icon made
        // visible, if a dialog already exists; on failure nothing changes.
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.getDefault());
            if (audio != null) {
                audio.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The engine is shut down when the user leaves by back, as well as in onDestroy.
        super.onBackPressed();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
  }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops any speech in progress but keeps the engine, so the dialog can start
        // reading again after the user returns.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * Dialog mostrato al click sull'icona more, in alto a destra nella schermata principale
     */
    private class DialogMore extends Dialog {

        /**
         * Label beside the play/stop icon, kept in step with it by onCreate and
         * manageTextToSpeech.
         */
        private TextView audioText;

        public DialogMore() {
            super(PensieroGiornoActivity.this);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title feature has to be requested before setContentView adds the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_more);

            //Posiziona il dialog
            setPosition();

            // Stores this dialog's icon in the activity's field, so code in the activity updates
            // the icon of the most recently created dialog.
            audio = findViewById(R.id.audio);
            audioText = findViewById(R.id.audio_text);

            //se non sta leggendo
            if (!textToSpeech.isSpeaking()) {
                audio.setImageResource(R.drawable.icon_play);
                audioText.setText(getString(R.string.play));
            }else {
                audio.setImageResource(R.drawable.icon_stop);
                audioText.setText(getString(R.string.stop));
            }

            //leggi testo
            findViewById(R.id.linear_audio).setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    manageTextToSpeech();
                }
            });

            //Copia
            findViewById(R.id.copia).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip text is the numbered title, the date line, a blank line and then
                    // the thought; the class name serves only as the clip's label.
                    ClipData clip = ClipData.newPlainText(PensieroGiornoActivity.class.getSimpleName(),
                            getResources().getString(R.string.pensnum, String.valueOf(giorno)) + "\n" + componiData(giorno) + "\n\n" + pensieroDelGiorno.getTesto());
                    clipboard.setPrimaryClip(clip);
                    getCustomToast(R.drawable.icon_copia, getString(R.string.testo_copiato));
                }
            });
        }

        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void manageTextToSpeech() {
            //se sta leggendo
            if (textToSpeech.isSpeaking()) {
                audio.setImageResource(R.drawable.icon_play);
                textToSpeech.stop();
                audioText.setText(getString(R.string.play));
            }else { //se non sta leggendo
                audio.setImageResource(R.drawable.icon_stop);
                audioText.setText(getString(R.string.stop));
                if (!TextUtils.isEmpty(pensieroDelGiorno.getTesto())) {
                    // API 21 and later use the four-argument speak, which takes a Bundle and an
                    // utterance id; older versions use the deprecated three-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textToSpeech.speak(pensieroDelGiorno.getTesto(), TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        textToSpeech.speak(pensieroDelGiorno.getTesto(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }

        }

        /**
         * Posiziona il dialog
         */
        private void setPosition() {
            // Sets the window's enter and exit animation style, anchors the dialog to the bottom
            // end corner offset by 20 and 140 pixels, and turns off dimming of the activity behind
            // it.
            Window window = getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM | Gravity.END ;
            lp.x = 20;
            lp.y = 140;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }
}
