/*
 * Checks the thought-of-the-day screen: today's thought, date and number, stepping with
 * wrap-around at both ends of the year, and adding and removing a favourite as seen from a
 * reopened screen and the favourites list. It also covers copying and reading aloud from the more
 * dialog, the text size buttons shared with the biography screen, and the thought sets chosen by
 * locale. Expected texts follow the sample pattern 'Sample thought N.' in English.
 */
package com.obbetra.pensieriparolemadreteresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PensieroGiornoActivityTest {

    /**
     * Day of the year, 1 to 365 or 366, taken when the test instance is built, just before the
     * activity is set up.
     */
    private final int oggi = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    private final PensieroGiornoActivity activity = Robolectric.setupActivity(PensieroGiornoActivity.class);

    @Test
    public void showsTodaysThoughtWithDateAndNumber() {
        assertEquals("Sample thought " + oggi + ".", text(R.id.pensiero_testo));
        assertEquals("Thought no. " + oggi, text(R.id.pensiero_num));
        assertTrue(text(R.id.pensiero_data).contains(" " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));
    }

    @Test
    public void stepsWrapRoundTheYear() {
        int ultimo = new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)) ? 366 : 365;
        // Pressing back oggi times from day oggi passes day 1 and wraps to the last day: with oggi
        // 3, the screen goes 3→2→1→ultimo.
        for (int i = 0; i < oggi; i++) {
            activity.findViewById(R.id.precedente).performClick();
        }
        assertEquals("Sample thought " + ultimo + ".", text(R.id.pensiero_testo));
        activity.findViewById(R.id.precedente).performClick();
        // One step back and one forward returns to ultimo; one more forward wraps to day 1.
        activity.findViewById(R.id.successivo).performClick();
        assertEquals("Thought no. " + ultimo, text(R.id.pensiero_num));
        activity.findViewById(R.id.successivo).performClick();
        assertEquals("Sample thought 1.", text(R.id.pensiero_testo));
    }

    @Test
    public void starAddsAndRemovesFavourite() {
        activity.findViewById(R.id.preferito).performClick();
        assertEquals(activity.getString(R.string.addpreferiti), toastText());
        // The favourite is stored, so a freshly built screen shows the filled star and the
        // favourites list shows today's text in its first row.
        PensieroGiornoActivity riaperta = Robolectric.setupActivity(PensieroGiornoActivity.class);
        assertEquals(R.drawable.icon_preferitosi, shadowOf(((ImageView) riaperta.findViewById(R.id.preferito)).getDrawable()).getCreatedFromResId());
        ListView lista = Robolectric.setupActivity(PensieriPreferitiActivity.class).findViewById(R.id.listapensieri);
        assertEquals("Sample thought " + oggi + ".", ((TextView) lista.getAdapter().getView(0, null, lista)).getText().toString());

        riaperta.findViewById(R.id.preferito).performClick();
        assertEquals(activity.getString(R.string.delatepreferiti), toastText());
        PensieriPreferitiActivity vuota = Robolectric.setupActivity(PensieriPreferitiActivity.class);
        // With no favourites left, the empty-list view is shown and the list has no rows.
        assertTrue(vuota.findViewById(R.id.no_pensieripreferiti).isShown());
        assertEquals(0, ((ListView) vuota.findViewById(R.id.listapensieri)).getAdapter().getCount());
    }

    @Test
    public void moreCopiesAndReadsTheThought() {
        activity.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copia).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the number, the date, a blank line, then the thought.
        assertEquals("Thought no. " + oggi + "\n" + text(R.id.pensiero_data) + "\n\nSample thought " + oggi + ".",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.testo_copiato), toastText());

        // The audio entry speaks the current thought and switches its label to stop.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_audio).performClick();
        assertEquals("Sample thought " + oggi + ".", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(activity.getString(R.string.stop), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.audio_text)).getText());
    }

    @Test
    public void textSizeChangesOnThoughtAndBiography() {
        BioActivity bio = Robolectric.setupActivity(BioActivity.class);
        TextView bioText = bio.findViewById(R.id.bio);
        assertEquals(bio.getString(R.string.bio), bioText.getText().toString());
        TextView[] testi = {activity.findViewById(R.id.pensiero_testo), bioText};
        for (TextView testo : testi) {
            float size = testo.getTextSize();
            // Each screen's own root view is searched, so the buttons act on that screen's text:
            // one larger step and two smaller ones leave it 1 pixel under its start.
            testo.getRootView().findViewById(R.id.testo_maggiore).performClick();
            assertEquals(size + 1, testo.getTextSize(), 0.01);
            testo.getRootView().findViewById(R.id.testo_minore).performClick();
            testo.getRootView().findViewById(R.id.testo_minore).performClick();
            assertEquals(size - 1, testo.getTextSize(), 0.01);
        }
    }

    @Test
    public void thoughtsFollowTheDeviceLanguage() {
        SDVApplication app = (SDVApplication) RuntimeEnvironment.getApplication();
        String[][] casi = {{"it", "Pensiero di prova 1."}, {"es", "Pensamiento de prueba 1."},
                {"pt", "Pensamento de teste 1."}, {"fr", "Sample thought 1."}};
        Locale locale = Locale.getDefault();
        try {
            for (String[] caso : casi) {
                Locale.setDefault(new Locale(caso[0]));
                // it, es and pt get their own texts while fr gets the English one; every set has
                // 366 entries, with thought 1 at index 0.
                assertEquals(caso[1], app.leggiPensieri(app).get(0).getTesto());
                assertEquals(366, app.leggiPensieri(app).size());
            }
        } finally {
            // Restores the default locale so later tests see the usual one.
            Locale.setDefault(locale);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toastText() {
        // Toasts use a custom view, so the text is read from its testo_toast TextView.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.testo_toast)).getText().toString();
    }
}
