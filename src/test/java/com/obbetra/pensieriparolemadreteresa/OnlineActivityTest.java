/*
 * Runs the online board screen against a local post server whose URL is put in the system property
 * api.post before each test and cleared after. The tests cover paging, empty and failing loads,
 * the terms dialog, sending a post, input limits, and the report and back buttons. Posts are
 * seeded by sending JSON straight to the server over HTTP, and the profile is written through
 * DbClass.
 */
package com.obbetra.pensieriparolemadreteresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.pensieriparolemadreteresa.data.User;
import com.obbetra.pensieriparolemadreteresa.db.DbClass;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import postserver.PostServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    private PostServer server;

    @Before
    public void startServer() throws Exception {
        server = new PostServer(0);
        System.setProperty("api.post", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.post");
    }

    @Test
    public void pagesOfPostsWithLoadMore() throws Exception {
        // One post in language '0' has a <br> inside; sixteen more follow, named n2 to n17, then
        // one in language '1', which must never be listed.
        send("{action:'1',nome:'n1',img:'',data:'1 gen 2026',post:'riga uno<br>riga due',lingua:'0'}");
        for (int i = 2; i <= 17; i++) {
            send("{action:'1',nome:'n" + i + "',img:'',data:'1 gen 2026',post:'testo',lingua:'0'}");
        }
        send("{action:'1',nome:'altra lingua',img:'',data:'1 gen 2026',post:'testo',lingua:'1'}");
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        ListView list = activity.findViewById(R.id.listview_prayers);
        // Exactly one dialog was shown by the time the load-more footer appears, and it is already
        // closed.
        idleUntil(() -> list.getFooterViewsCount() == 1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With a footer, the ListView's adapter is a wrapper whose count includes it: 16 is 15
        // posts plus the footer, newest first, so row 0 is n17.
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("n17", row(list, 0, R.id.user_name));

        // Position 15 is the footer itself; clicking it fetches the next page with the two
        // remaining language-'0' posts, so the footer goes and the count becomes 15 + 2 = 17.
        list.getAdapter().getView(15, null, list).performClick();
        idleUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(17, list.getAdapter().getCount());
        // Row 16 is n1, the oldest: its <br> is shown as a line break and its empty img falls back
        // to the icon_user drawable.
        assertEquals("riga uno\nriga due", row(list, 16, R.id.post));
        assertEquals("1 gen 2026", row(list, 16, R.id.date));
        assertEquals(R.drawable.icon_user, shadowOf(image(list, 16)).getCreatedFromResId());
    }

    @Test
    public void emptyBoardNoServerAndNoNetwork() {
        // Three cases in turn: a server with no posts gives the empty_list toast; a stopped server
        // gives a toast containing 'Connect'; no active network gives no_connection straight after
        // setup, without idling.
        Robolectric.setupActivity(OnlineActivity.class);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_list), ShadowToast.getTextOfLatestToast());

        server.stop();
        Robolectric.setupActivity(OnlineActivity.class);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(OnlineActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsWithoutAMessageSayNoConnection() throws Exception {
        // Loopback server on an ephemeral port that answers every path with status 500 and, since
        // length 0 means chunked, an empty body.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, 0);
            exchange.close();
        });
        failing.start();
        // Overrides the property set in startServer; stopServer still clears it.
        System.setProperty("api.post", "http://localhost:" + failing.getAddress().getPort() + "/");
        saveUser("Anna");
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        // Both the load and, below, the send must end in no_connection, as the first and then the
        // second toast.
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());

        // setTermsSeen(true) skips the terms dialog, so type opens the writing dialog directly.
        activity.setTermsSeen(true);
        activity.findViewById(R.id.type).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_prayer)).setText("Ciao");
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        failing.stop(0);
    }

    @Test
    public void withoutANameTheScreenCloses() {
        // No profile was saved, so there is no name: tapping type must toast user_doesnt_exist and
        // finish the activity.
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        activity.findViewById(R.id.type).performClick();
        assertEquals(activity.getString(R.string.user_doesnt_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsComeFirstThenThePostIsSent() throws Exception {
        saveUser("Anna");
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        // Terms opened from info_terms only inform: after ok, no writing dialog follows.
        activity.findViewById(R.id.info_terms).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_prayer));

        activity.findViewById(R.id.type).performClick();
        View tick = ShadowDialog.getLatestDialog().findViewById(R.id.layout_gotit);
        // The tick toggles: two clicks leave the terms unaccepted, the third accepts them.
        tick.performClick();
        tick.performClick();
        assertFalse(activity.isTermsSeen());
        tick.performClick();
        assertTrue(activity.isTermsSeen());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_prayer)).setText(" Ciao\nmondo ");
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        ListView list = activity.findViewById(R.id.listview_prayers);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Ciao\nmondo", row(list, 0, R.id.post));

        // A fresh activity reloads from the server: the post carries the name and photo from
        // saveUser, and acceptance of the terms persists, so type goes straight to the writing
        // dialog.
        OnlineActivity again = Robolectric.setupActivity(OnlineActivity.class);
        ListView loaded = again.findViewById(R.id.listview_prayers);
        idleUntil(() -> loaded.getAdapter().getCount() == 1);
        assertEquals("Anna", row(loaded, 0, R.id.user_name));
        assertTrue(image(loaded, 0) instanceof BitmapDrawable);
        again.findViewById(R.id.type).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_prayer));
    }

    @Test
    public void badPostsAreRefusedBeforeSending() throws Exception {
        saveUser("Anna");
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        activity.setTermsSeen(true);
        activity.findViewById(R.id.type).performClick();
        // An empty post only closes the writing dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This name is 21 characters long and must be refused with name_max; the new activity
        // opens the writing dialog without setTermsSeen, so the earlier acceptance carries over.
        saveUser("Un nome di ventun car");
        activity = Robolectric.setupActivity(OnlineActivity.class);
        activity.findViewById(R.id.type).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_prayer)).setText("Ciao");
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.name_max), ShadowToast.getTextOfLatestToast());
        // After a short wait for any request in flight, the first page of language '0' must still
        // be '{}', so neither attempt stored a post.
        Thread.sleep(300);
        assertEquals("{}", send("{action:'2',lastid:'0',lingua:'0'}"));
    }

    @Test
    public void reportMailsTheAppAndBackCloses() {
        OnlineActivity activity = Robolectric.setupActivity(OnlineActivity.class);
        activity.findViewById(R.id.report).performClick();
        // The report button starts a chooser; the wrapped mail intent must address the app's mail
        // string first.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Lets the main looper run until the condition holds: Volley and Picasso answer through it. */
    static void idleUntil(BooleanSupplier condition) {
        // Gives up after ten seconds of real time. Each round advances the main looper's clock by
        // 100 ms to run due callbacks, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row on each call.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Drawable image(ListView list, int position) {
        return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.img_user)).getDrawable();
    }

    private static void saveUser(String name) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64×64 bitmap compressed as JPEG at quality 80 becomes the stored photo; the User's id
        // stays 0, so each call replaces the same row through updateUser.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        User user = new User();
        user.setName(name);
        user.setImg(jpeg.toByteArray());
        new DbClass(RuntimeEnvironment.getApplication()).updateUser(user);
    }

    /**
     * Writes to the post server directly, bypassing the app. org.json accepts the single-quoted,
     * unquoted-key shorthand used by callers, and toString turns it into standard JSON;
     * setDoOutput makes HttpURLConnection send a POST, and the reply body is returned as text.
     */
    private String send(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
