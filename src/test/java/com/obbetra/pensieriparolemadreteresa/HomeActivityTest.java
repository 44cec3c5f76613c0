/*
 * Drives the home screen: taps each menu entry and checks which activity was started, then
 * exercises the profile dialog, where the name is saved and a photo is chosen through a permission
 * check, a content picker and the content resolver. The photo tests check the picture in the
 * dialog, in the stored User and on the online screen, including after the activity is recreated
 * while the picker is open; a denied permission must end in a toast with no picker.
 */
package com.obbetra.pensieriparolemadreteresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbetra.pensieriparolemadreteresa.db.DbClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own freshly set-up
     * HomeActivity.
     */
    private final HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

    @Test
    public void eachEntryOpensItsScreen() {
        // entries and screens are parallel arrays: a click on entries[i] must start screens[i].
        int[] entries = {R.id.pensiero, R.id.preferiti, R.id.bio, R.id.sfondi, R.id.online};
        Class<?>[] screens = {PensieroGiornoActivity.class, PensieriPreferitiActivity.class,
                BioActivity.class, SfondiActivity.class, OnlineActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity started by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileNameIsKeptAfterSave() {
        Dialog profile = openProfile(home);
        ((EditText) profile.findViewById(R.id.name_profile)).setText("Maria Bianchi Rossi Verdi");
        profile.findViewById(R.id.save).performClick();

        // A second HomeActivity has its own dialog, so the name it shows must come from storage;
        // the 25-character entry must come back as its first 19 characters, 'Maria Bianchi Rossi'.
        Dialog again = openProfile(Robolectric.setupActivity(HomeActivity.class));
        assertEquals("Maria Bianchi Rossi", ((EditText) again.findViewById(R.id.name_profile)).getText().toString());
    }

    @Test
    public void pickedPhotoIsSavedAndShownOnline() {
        // With the permission already granted, the click leads straight to the picker, started for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog profile = openProfile(home);
        profile.findViewById(R.id.img_profile).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The started intent wraps the real request in EXTRA_INTENT, as a chooser does; the inner
        // action must be GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.parse("content://media/photo/1");
        // The resolver shadow serves this stream for the URI the result carries, so the activity
        // can open it.
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1}));
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(((ImageView) profile.findViewById(R.id.img_profile)).getDrawable() instanceof BitmapDrawable);
        profile.findViewById(R.id.save).performClick();

        // The photo read back through DbClass must decode 256 pixels wide.
        assertEquals(256, new DbClass(home).getUser().getBitmap().getWidth());
        // With no active network the online screen must still show the saved photo in its
        // user_type view.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        OnlineActivity online = Robolectric.setupActivity(OnlineActivity.class);
        assertTrue(((ImageView) online.findViewById(R.id.user_type)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void photoPickedWhileTheScreenWasRecreatedIsKept() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        openProfile(controller.get()).findViewById(R.id.img_profile).performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // recreate destroys the activity and builds a new one; the picker's result goes to that
        // new instance, whose profile dialog must then show the photo.
        HomeActivity recreated = controller.recreate().get();
        Uri photo = Uri.parse("content://media/photo/1");
        shadowOf(recreated.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1}));
        shadowOf(recreated).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(((ImageView) openProfile(recreated).findViewById(R.id.img_profile)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void refusedPermissionOpensNoPicker() {
        Dialog profile = openProfile(home);
        profile.findViewById(R.id.img_profile).performClick();

        // Without a grant the click starts the system permission request for a result; the extras
        // below are the names and results it returns, here a denial.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(home.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
        // Null means no picker was started after the denial.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    static Dialog openProfile(HomeActivity activity) {
        activity.findViewById(R.id.profilo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the latest dialog is the profile dialog and not another one.
        assertNotNull(dialog.findViewById(R.id.img_profile));
        return dialog;
    }
}
