/*
 * Shows a paged list of community prayers fetched from a server and lets the local user post a new
 * one. onCreate loads the user from DbClass, binds PrayerAdapter to the shared prayers list and
 * starts the first fetch. makeVolleyGetRequest sends the id of the last loaded prayer, appends
 * each returned entry and adds a "load more" footer when a page is full. Posting goes through
 * DialogTerms until the terms are marked as seen, then DialogType, which calls
 * makeVolleyPostRequest; a successful reply puts the new prayer at the top. Both requests share
 * one Volley queue, and each outcome they handle closes the wait dialog that was opened before
 * sending.
 */
package com.obbetra.pensieriparolemadreteresa;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obbetra.pensieriparolemadreteresa.data.CommunityPrayer;
import com.obbetra.pensieriparolemadreteresa.data.User;
import com.obbetra.pensieriparolemadreteresa.db.DbClass;
import com.obbetra.pensieriparolemadreteresa.widget.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends BaseActivity {
    /**
     * Backing list read directly by PrayerAdapter; server entries are appended in reply order, so
     * the last element's id is the paging cursor for the next fetch.
     */
    private List<CommunityPrayer> prayers;
    private PrayerAdapter prayerAdapter;
    private ListView listViewPrayers;
    private static final String LOG_TAG = "OnlineActivity";
    /**
     * The "load more" view currently attached to the list, kept so it can be removed before
     * another is added; null until the first full page arrives.
     */
    private View footer;
    private RequestQueue queue;
    /**
     * Loaded once in onCreate; an empty name is treated as no registered user, both here and in
     * DialogType.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);

        TextView titleApp = findViewById(R.id.title_app);
        listViewPrayers = findViewById(R.id.listview_prayers);
        RoundedImageView imgUser = findViewById(R.id.user_type);
        TextView textType = findViewById(R.id.text_type);
        TextView textReport = findViewById(R.id.report);
        //Controllo se l'utente esiste nel db dell'App e lo recupero
        user = new DbClass(this).getUser();
        //set immagine
        if(user.getImg() != null){
            imgUser.setImageBitmap(user.getBitmap());
        }else{
            imgUser.setImageResource(R.drawable.icon_user);
        }
        //inizializzo la lista
        prayers = new ArrayList<>();
        //Set adapter alla lista
        prayerAdapter = new PrayerAdapter();
        // The adapter has no copy of the data, so every change to prayers must be followed by
        // notifyDataSetChanged, as updateListPost and insertNewPost do.
        listViewPrayers.setAdapter(prayerAdapter);
        /*Request con volley */
        queue = Volley.newRequestQueue(this);
        //Prendo i post con una request get
        if(isNetworkAvailable()) {
            // With the list still empty, this first call sends lastid "0".
            makeVolleyGetRequest();
        }else{
            Toast.makeText(this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
        //CLICKS
        //dialog info terms
        findViewById(R.id.info_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true is info mode: the dialog's OK button only closes it and does not open the
                // composer.
                new DialogTerms(true).show();
            }
        });

        //post
        findViewById(R.id.type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked at tap time; with no user the screen is left instead of
                // opening any dialog.
                if(TextUtils.isEmpty(user.getName())){
                    Toast.makeText(OnlineActivity.this, getResources().getString(R.string.user_doesnt_exist),
                            Toast.LENGTH_SHORT).show();
                    OnlineActivity.this.onBackPressed();
                }else {
                    // Until isTermsSeen reports true, the terms dialog is shown first and its OK
                    // button then opens DialogType.
                    if (isTermsSeen()) {
                        new DialogType().show();
                    } else {
                        new DialogTerms(false).show();
                    }
                }
            }
        });
        //mail to developer
        textReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message/rfc822 type asks for mail apps; the chooser lets the user pick one,
                // and the catch below covers a device with none.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.mail)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.report));
                i.putExtra(Intent.EXTRA_TEXT   , "");
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(OnlineActivity.this, "No client mail", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //back pressed
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnlineActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each opening makes its own queue: its dispatcher threads end with the screen.
        queue.stop();
    }

    /*------REQUEST VOLLEY------*/
    private void makeVolleyGetRequest() {
        // The wait dialog is shown before anything else, so every return in the callbacks below
        // has to dismiss it. The cursor comes from the last prayer in the list: if that entry has
        // id 42, the request carries lastid "42".
        showWaitDialog();
        String lastId ;
        if(prayers.size() == 0){
            lastId = "0";
        }else{
            lastId = String.valueOf(prayers.get(prayers.size()-1).getIdPrayer());
        }
        Log.i(LOG_TAG, "last id " + lastId);
        HashMap<String, String> params = new HashMap<>();
        // The fetch sends action "2" and the post sends action "1"; both go to the same getApiPost
        // URL.
        params.put("action", "2");
        params.put("lastid", lastId);
        params.put("lingua", String.valueOf(new Lingua().getLingua()));
        // The map becomes the JSON body of a POST request, even for this fetch.
        JSONObject jsonObject = new JSONObject(params);
        //creo la richiesta con getApiPost() url
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, getSDVApplication().getApiManager().getApiPost(),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers these callbacks on the main thread, so the list and the dialogs
                // can be touched directly.
                if(response == null){//controllo la risposta
                    Log.i(LOG_TAG, "makeVolley response null");
                    dismissWaitDialog();
                    return;
                }
                // An empty object shows the empty_list toast and leaves the footer as it was.
                if(response.length() == 0){
                    Log.i(LOG_TAG, "makeVolley response lenght 0");
                    dismissWaitDialog();
                    Toast.makeText(OnlineActivity.this, getResources().getString(R.string.empty_list), Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i(LOG_TAG, "makeVolley response " + response.toString());
                /*è andato tutto a buon fine. devo controllare il valore errore del json
                 * se è -1 allora c'è stato un errore
                 */
                try {
                    // A missing "errore" key makes getInt throw, which lands in the catch below
                    // and still dismisses the dialog.
                    if(response.getInt("errore") == -1){
                        Log.i(LOG_TAG, "makeVolley errore -1");
                        dismissWaitDialog();
                        return;
                    }
                    //bene.ora dobbiamo verificare se l'array in risposta è null o no
                    JSONArray jsonArray = response.optJSONArray("madreteresa");
                    // optJSONArray returns null when "madreteresa" is absent or not an array; that
                    // case removes the footer, so no further pages are offered.
                    if(jsonArray == null){
                        Log.i(LOG_TAG, "makeVolley jsonArray null");
                        downloadMorePrayers(false);
                        dismissWaitDialog();
                        return;
                    }
                    //non è nullo.quindi aggiorno la lista
                    Log.i(LOG_TAG, "response preghiere" + response.toString());
                    for(int i = 0; i < jsonArray.length(); i++){
                        //preghiere
                        CommunityPrayer prayer = new CommunityPrayer();
                        JSONObject jsonPreghiera = jsonArray.getJSONObject(i);
                        // The image comes as Base64 text decoded without line wrapping; the post
                        // text goes through getHtmltoString, the same conversion used for locally
                        // inserted posts.
                        byte[] imgByte = Base64.decode(jsonPreghiera.getString("img"), Base64.NO_WRAP);
                        prayer.setIdPrayer(jsonPreghiera.getLong("id"));
                        prayer.setName(jsonPreghiera.getString("nome"));
                        prayer.setDatePrayer(jsonPreghiera.getString("data"));
                        prayer.setImg(imgByte);
                        prayer.setPrayer(getHtmltoString(jsonPreghiera.getString("post")));
                        // Each entry is appended and the adapter notified one item at a time,
                        // keeping the last element as the cursor.
                        updateListPost(prayer);
                    }
                    dismissWaitDialog();
                    //controllo se in caso ci sono altri messaggi
                    boolean moreprayer = jsonArray.length() == 15;
                    downloadMorePrayers(moreprayer);
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(LOG_TAG, "volley error " + error.getMessage());
                // A timeout or a server error carries no message: the toast then says no connection.
                Toast.makeText(OnlineActivity.this, error.getLocalizedMessage() != null ? error.getLocalizedMessage() : getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                dismissWaitDialog();
            }
        });
        queue.add(request);
    }

    /**
     * The wait dialog is shown first, so each rejection below dismisses it before returning. An
     * over-long name or text is refused with a toast, while text made only of whitespace is
     * dropped without a message.
     */
    private void makeVolleyPostRequest(String edt){
        showWaitDialog();
        if(user.getName().length() > MAX_LENGHT_NAME){
            Toast.makeText(this, getResources().getString(R.string.name_max),
                    Toast.LENGTH_SHORT).show();
            dismissWaitDialog();
            return;
        }
        // The length is measured on the untrimmed text; DialogType's LengthFilter already caps
        // typing at the same MAX_LENGHT_POST.
        if(edt.length() > MAX_LENGHT_POST){
            Toast.makeText(this, getResources().getString(R.string.post_max), Toast.LENGTH_SHORT).show();
            dismissWaitDialog();
            return;
        }
        //se l'utente ha inviato solo spazi vuoti non accetto
        if(edt.trim().equals("")){
            dismissWaitDialog();
            return;
        }
        //converto il text
        final String textPost = TextUtils.htmlEncode(edt.trim()).replace("\n", "<br>");
        //creo l'hashMap che andrò ad inviare al mio server
        Map<String, String> params = new HashMap<>();
        // textPost is the trimmed text, HTML-escaped by TextUtils.htmlEncode, with newlines turned
        // into <br>: "a<b", newline, "c" becomes "a&lt;b<br>c".
        params.put("action", "1");
        params.put("nome", user.getName());
        // A user without an image sends an empty string instead of Base64 data.
        params.put("img", user.getImg() != null ? Base64.encodeToString(user.getImg(), Base64.DEFAULT) : "");
        // The date is the device's own formatted date from getDataPost, not one chosen by the
        // server.
        params.put("data", getDataPost());
        params.put("post", textPost);
        params.put("lingua", String.valueOf(new Lingua().getLingua()));
        JSONObject jsonRequest = new JSONObject(params);
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getSDVApplication().getApiManager().getApiPost(), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response == null){
                    dismissWaitDialog();
                    return;
                }
                if(response.length() == 0) {
                    dismissWaitDialog();
                    return;
                }
                try {
                    if(response.getInt("errore") == -1){
                        Log.i(LOG_TAG, "makeVolleySetPreghiere errore -1");
                        dismissWaitDialog();
                        return;
                    }
                    // Only success 1 adds the entry; any other value just closes the dialog with
                    // no message.
                    boolean ok = response.getInt("success") == 1;
                    dismissWaitDialog();
                    if(ok){
                        // The returned lastid becomes the new entry's id, while name, image and
                        // text are taken from local data and the date is computed again when the
                        // reply arrives.
                        long lastid = response.getLong("lastid");
                        //tutto ok. Inserisco il post nella mia lista
                        CommunityPrayer prayer = new CommunityPrayer();
                        prayer.setIdPrayer(lastid);
                        prayer.setName(user.getName());
                        prayer.setDatePrayer(getDataPost());
                        prayer.setImg(user.getImg());
                        prayer.setPrayer(getHtmltoString(textPost));
                        // The new post goes to index 0, so it appears at the top without changing
                        // the paging cursor held by the last element, unless the list was empty.
                        insertNewPost(prayer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissWaitDialog();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(LOG_TAG, "volley error " + error.getMessage());
                // A timeout or a server error carries no message: the toast then says no connection.
                Toast.makeText(OnlineActivity.this, error.getLocalizedMessage() != null ? error.getLocalizedMessage() : getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                dismissWaitDialog();
            }
        });
        queue.add(request);
    }

    private void updateListPost(CommunityPrayer prayer){
        // Appending at the end keeps the most recently fetched entry last, where
        // makeVolleyGetRequest reads its cursor.
        prayers.add(prayer);
        prayerAdapter.notifyDataSetChanged();
    }

    private void insertNewPost(CommunityPrayer prayer){
        prayers.add(0, prayer);
        prayerAdapter.notifyDataSetChanged();
    }

    /**
     * true replaces the footer with a fresh one whose tap runs the next fetch; false only removes
     * the current footer. Removing first keeps at most one footer attached, since each full page
     * calls this again.
     */
    private void downloadMorePrayers(final boolean exist){
        if(exist){
            if(footer != null) {
                listViewPrayers.removeFooterView(footer);
            }
            // Inflated without a parent; the ListView supplies layout params when it is added as a
            // footer.
            footer = LayoutInflater.from(this).inflate(R.layout.footer_download, null);
            listViewPrayers.addFooterView(footer);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(exist){
                        // The next fetch reads its cursor from the list as it is at tap time, so
                        // it continues after the last entry already shown.
                        if(isNetworkAvailable()) {
                            makeVolleyGetRequest();
                        }else{
                            Toast.makeText(OnlineActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(OnlineActivity.this, getResources().getString(R.string.no_prayers), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            if(footer != null) {
                listViewPrayers.removeFooterView(footer);
            }
        }
    }

    /**
     * Reads the outer prayers list directly; the item id is simply the position.
     */
    private class PrayerAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return prayers.size();
        }

        @Override
        public Object getItem(int i) {
            return prayers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder in its tag, so findViewById runs only
            // when a row is first inflated.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(OnlineActivity.this).inflate(R.layout.single_item_online, null);
                viewHolder.imgUser = view.findViewById(R.id.img_user);
                viewHolder.userName = view.findViewById(R.id.user_name);
                viewHolder.date = view.findViewById(R.id.date);
                viewHolder.post = view.findViewById(R.id.post);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            // An entry whose getBitmap returns null falls back to the default user icon.
            if(prayers.get(i).getBitmap() == null){
                viewHolder.imgUser.setImageResource(R.drawable.icon_user);
            }else{
                viewHolder.imgUser.setImageBitmap(prayers.get(i).getBitmap());
            }
            viewHolder.userName.setText(prayers.get(i).getName());
            viewHolder.date.setText(prayers.get(i).getDatePrayer());
            viewHolder.post.setText(prayers.get(i).getPrayer());
            return view;
        }
        private class ViewHolder{
            RoundedImageView imgUser;
            TextView userName;
            TextView date;
            TextView post;
        }
    }

    /**
     * Formats the current device time as a two-digit day, the abbreviated month name in the
     * default locale and a four-digit year.
     */
    private String getDataPost(){
        Date data = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        return simpleDateFormat.format(data);
    }

    /**
     * info true means it was opened from the info button and OK only closes it; false means it
     * gates posting and OK then opens DialogType. The row toggles the seen flag both ways through
     * setTermsSeen.
     */
    private class DialogTerms extends Dialog{
        private boolean info;
        private ImageView imgGotIt;
        private DialogTerms(boolean info){
            super(OnlineActivity.this);
            this.info = info;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_terms);

            TextView txtOk = findViewById(R.id.ok);
            imgGotIt = findViewById(R.id.img_gotit);
            // The icon shows the flag as it stands when the dialog opens and is switched in step
            // with every toggle.
            imgGotIt.setImageResource(isTermsSeen() ? R.drawable.icon_seen : R.drawable.icon_noseen);
            findViewById(R.id.layout_gotit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isTermsSeen()){
                        setTermsSeen(false);
                        imgGotIt.setImageResource(R.drawable.icon_noseen);
                    }else{
                        setTermsSeen(true);
                        imgGotIt.setImageResource(R.drawable.icon_seen);
                    }
                }
            });

            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DialogType is shown before this dialog is dismissed, so the composer follows
                    // straight after the terms.
                    if(!info)
                        new DialogType().show();
                    dismiss();
                }
            });
        }
    }

    /**
     * Composer dialog, full width and anchored at the bottom of the screen; its send button hands
     * the typed text to makeVolleyPostRequest.
     */
    private class DialogType extends Dialog {
        private EditText editPrayer;

        private DialogType() {
            super(OnlineActivity.this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_type);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Gravity is changed on the window's own attributes object, after the width and height
            // have been set.
            getWindow().getAttributes().gravity = Gravity.BOTTOM;

            RoundedImageView imgUser = findViewById(R.id.user_dialog);
            editPrayer = findViewById(R.id.edit_prayer);
            TextView txtSend = findViewById(R.id.send);
            //Se l'utente immette troppi caratteri limito la digitazione
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(MAX_LENGHT_POST);
            editPrayer.setFilters(filters);
            if (user.getImg() != null) {
                imgUser.setImageBitmap(user.getBitmap());
            } else {
                imgUser.setImageResource(R.drawable.icon_user);
            }

            txtSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is checked again at send time and shows a toast instead of sending
                    // when it is empty.
                    if (TextUtils.isEmpty(user.getName())) {
                        Toast.makeText(OnlineActivity.this, getResources().getString(R.string.user_doesnt_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        if(isNetworkAvailable())
                            makeVolleyPostRequest(editPrayer.getText().toString());
                        else
                            Toast.makeText(OnlineActivity.this, getResources().getString(R.string.no_connection),
                                    Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes in every case, so text refused for length, whitespace or
                    // lack of network is not kept.
                    dismiss();
                }
            });
        }
    }
}
