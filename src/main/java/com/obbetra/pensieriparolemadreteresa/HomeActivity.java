/*
 * Home screen that loads the single stored user from DbClass and wires each menu button to open
 * its screen. When the application allows it and an interstitial is loaded, navigation is
 * deferred: the target intent is stored and the ad listener starts it once the ad closes. The
 * profile dialog edits the user's name and photo. Picking a photo needs storage permission;
 * onActivityResult resizes the picked image, keeps the JPEG bytes on the user object, and the
 * dialog's save button writes the user to the database.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetra.pensieriparolemadreteresa.data.User;
import com.obbetra.pensieriparolemadreteresa.db.DbClass;
import com.obbetra.pensieriparolemadreteresa.permission.PermissionManager;
import com.obbetra.pensieriparolemadreteresa.permission.PermissionRequestRunnable;
import com.obbetra.pensieriparolemadreteresa.widget.RoundedImageView;
import com.google.android.gms.ads.AdListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HomeActivity extends BaseActivity {

    private final static String LOG_TAG = HomeActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private final static int PICK_IMAGE_REQUEST = 100;


    private DbClass db;
    /**
     * The user is read once in onCreate and shared by the profile dialog and onActivityResult;
     * changes reach the database only through updateUser in the dialog's save handler.
     */
    private User user;


    //crea profilo
    private EditText nameProfile;
    /**
     * Assigned when a DialogProfilo is created, so it is null until the dialog is first opened and
     * afterwards points at the latest dialog's view.
     */
    private RoundedImageView imgProfile;


    private static boolean adMostrato = false;
    /**
     * Destination held while an interstitial is on screen; the ad listener starts it when the ad
     * closes.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        db = new DbClass(this);
        user = db.getUser();


        // The listener is set on the application's shared interstitial object, so it replaces any
        // listener set earlier and starts intents from this activity instance.
        getSDVApplication().getInterstitialAds().setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                if (intent != null){
                    startActivity(intent);
                }

            }
        });



        findViewById(R.id.pensiero).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an ad can be shown, the ad opens, the ad flag is turned off so the next tap
                // navigates directly, and the intent is kept for onAdClosed; otherwise the screen
                // opens at once. The other navigation buttons below follow the same pattern.
                if (showBanner()){
                    getSDVApplication().getInterstitialAds().show();
                    getSDVApplication().setMostraPubblicita(false);
                    intent = new Intent(HomeActivity.this, PensieroGiornoActivity.class);
                } else {
                    startActivity(new Intent(HomeActivity.this, PensieroGiornoActivity.class));
                }

            }
        });


        findViewById(R.id.preferiti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showBanner()){
                    getSDVApplication().getInterstitialAds().show();
                    getSDVApplication().setMostraPubblicita(false);
                    intent = new Intent(HomeActivity.this, PensieriPreferitiActivity.class);
                } else {
                    startActivity(new Intent(HomeActivity.this, PensieriPreferitiActivity.class));
                }
            }
        });


        findViewById(R.id.bio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showBanner()){
                    getSDVApplication().getInterstitialAds().show();
                    getSDVApplication().setMostraPubblicita(false);
                    intent = new Intent(HomeActivity.this, BioActivity.class);
                } else {
                    startActivity(new Intent(HomeActivity.this, BioActivity.class));
                }
            }
        });


        findViewById(R.id.sfondi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showBanner()){
                    getSDVApplication().getInterstitialAds().show();
                    getSDVApplication().setMostraPubblicita(false);
                    intent = new Intent(HomeActivity.this, SfondiActivity.class);
                } else {
                    startActivity(new Intent(HomeActivity.this, SfondiActivity.class));
                }
            }
        });


        findViewById(R.id.profilo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile dialog opens without the ad check.
                new DialogProfilo().show();
            }
        });


        findViewById(R.id.online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (showBanner()){
                    getSDVApplication().getInterstitialAds().show();
                    getSDVApplication().setMostraPubblicita(false);
                    intent = new Intent(HomeActivity.this, OnlineActivity.class);
                } else {
                    startActivity(new Intent(HomeActivity.this, OnlineActivity.class));
                }
            }
        });


    }


    /**
     * Opens the system chooser for any image type; the picked item comes back in onActivityResult
     * under PICK_IMAGE_REQUEST.
     */
    private void addPhotoClick(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    private void refreshImage(){
        // Both checks are needed: imgProfile is null until a dialog has been opened, and the user
        // may have no image yet.
        if(user.getBitmap() != null && imgProfile != null) {
            imgProfile.setImageBitmap(user.getBitmap());
            imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgProfile.invalidate();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results that carry no content Uri.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null ) {

            Uri uri = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                int width = 256;
                // Scales to a fixed width of 256 while keeping the aspect ratio; for example, a
                // 1024x768 image gets height 768 * 0.25 = 192.
                int height = (int)(bitmap.getHeight() * ((double)width/bitmap.getWidth()));
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 80 drops any alpha channel; the bytes stay only in memory on the
                // user until the profile is saved.
                resized.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                user.setImg(stream.toByteArray());
                // Updates the dialog's imgProfile if this instance opened it. After a recreation
                // the photo shows when the profile dialog opens again.
                refreshImage();
            }
            catch (IOException e) {
                // A failed read leaves the user's image unchanged.
                e.printStackTrace();
            }
        }
    }


    //////////////////////////////////////////// DIALOG ///////////////////////////////////////////


    private class DialogProfilo extends Dialog {

        private DialogProfilo() {
            super(HomeActivity.this);
        }



        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must run before setContentView, otherwise Android throws an
            // exception.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_profile);
            int width = getResources().getDisplayMetrics().widthPixels;
            // The size derives from the screen width: on a 1080px-wide screen the dialog is 950 by
            // 880 pixels.
            getWindow().setLayout(width-130, width-200);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            imgProfile = findViewById(R.id.img_profile);
            nameProfile = findViewById(R.id.name_profile);
            TextView save = findViewById(R.id.save);

            // Caps typed names at MAX_LENGHT_NAME, which is 20 characters.
            nameProfile.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGHT_NAME) });



            if(user == null){
                Log.i(LOG_TAG, "user null");
            } else {
                Log.i(LOG_TAG, "user ID: " + user.getId() + "\nNAME: " + user.getName());
            }


            // Falls back to the bundled icon_user drawable when no photo is stored.
            if (user.getBitmap()==null){
                imgProfile.setImageResource(R.drawable.icon_user);
            } else {
                imgProfile.setImageBitmap(user.getBitmap());
            }

            nameProfile.setText(user.getName());


            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens only after READ_EXTERNAL_STORAGE is granted; if it is
                    // denied, a short toast says the permission is required.
                    PermissionManager perm = new PermissionManager(HomeActivity.this);
                    perm.execPermissionAction(new PermissionRequestRunnable() {
                        @Override
                        public void run() {
                            addPhotoClick();
                        }

                        @Override
                        public void permissionDenied() {
                            super.permissionDenied();
                            Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.permission_required), Toast.LENGTH_SHORT).show();
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            });


            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is set to 0 before updateUser, whatever value was loaded; the name is
                    // trimmed, so "  abc  " is stored as "abc".
                    user.setId(0);
                    user.setName(nameProfile.getText().toString().trim());
                    db.updateUser(user);
                    // imgProfile still refers to this dialog's view after dismissal, until another
                    // dialog is opened.
                    dismiss();
                }
            });
        }

    }



    /**
     * True only when the application flag allows ads and the interstitial has finished loading;
     * while the ad is still loading, buttons navigate directly.
     */
    public boolean showBanner(){
        return getSDVApplication().isMostraPubblicita() && getSDVApplication().getInterstitialAds().isLoaded();
    }


}
