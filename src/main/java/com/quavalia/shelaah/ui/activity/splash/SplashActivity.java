/*
 * Decides at launch whether the local Realm database already holds songs. If it does, it waits
 * five seconds and opens MainActivity. If not, GetSongs downloads the song and singer JSON lists
 * on a worker thread, stores them in one transaction, and opens MainActivity a second later. With
 * no connection, or when the download or parsing fails, it shows a toast and closes. The field
 * mRealm is used only for the first check, while the task opens and closes its own instance.
 */
package com.quavalia.shelaah.ui.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quavalia.shelaah.R;
import com.quavalia.shelaah.database.RealmController;
import com.quavalia.shelaah.database.tables.SingerTable;
import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.utils.HttpHandler;
import com.quavalia.shelaah.utils.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {

    /**
     * Realm for the main thread, taken in onCreate. GetSongs cannot use it because a Realm
     * instance is bound to the thread that opened it.
     */
    private Realm mRealm;
    /**
     * Song list fetched on first launch; SING_URL below holds the singer list.
     */
    private String URL = "https://content.example/repo/master/shilat.json";
    private String SING_URL = "https://content.example/repo/master/singer.json";
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> singersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Must be assigned before readJson, which queries it straight away.
        mRealm = RealmController.with(SplashActivity.this).getRealm();

        readJson();

    }

    private void readJson() {

        // Any stored song row counts as a populated database; the download runs only when there
        // are none.
        RealmResults<SongTable> songs = mRealm.where(SongTable.class).findAll();

        if (songs.size() > 0) {

            // This Handler is created on the main thread, so openMain runs there after 5000 ms
            // while the splash layout stays visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMain();
                }
            }, 5000);

        } else {

            // The connection is checked only on this first-run path, since a populated database
            // needs no network.
            if (Utilities.checkConnection(getApplicationContext())) {

                new GetSongs().execute();

            } else {

                // With no songs and no connection there is nothing to show, so the activity closes
                // after the toast.
                Toast.makeText(getApplicationContext(), "تأكد من إتصالك بالإنترنيت أول مره!", Toast.LENGTH_LONG).show();
                finish();

            }

        }

    }

    /**
     * doInBackground downloads and writes on a worker thread. onPostExecute then runs on the main
     * thread and either opens the main screen or closes.
     */
    private class GetSongs extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {

            // Opened on the worker thread, shadowing the activity field, and closed at the end of
            // doInBackground on both success and failure.
            final Realm mRealm = Realm.getDefaultInstance();

            Boolean isLoaded = false;
            HttpHandler sh = new HttpHandler();
            // The two requests run one after another; a null result from either skips the write
            // entirely and the task returns false.
            final String jsonStr = sh.makeServiceCall(URL);
            final String singersJsonStr = sh.makeServiceCall(SING_URL);

            if (jsonStr != null && singersJsonStr != null) {

                // The transaction runs on this thread and is stored before onPostExecute. A list
                // that fails to parse undoes all of it, and the task reports failure, so the next
                // launch downloads again.
                try {
                    mRealm.executeTransaction(new Realm.Transaction() {

                        @Override
                        public void execute(Realm realm) {
                            // Singers are copied before songs. An exception in either loop ends
                            // both loops and throws out of the transaction.
                            try {
                                JSONArray singers = new JSONArray(singersJsonStr);
                                for (int i = 0; i < singers.length(); i++) {
                                    JSONObject singer = singers.getJSONObject(i);

                                    final SingerTable singerRow = new SingerTable();
                                    // A missing key makes getString throw JSONException, which
                                    // aborts the whole transaction.
                                    singerRow.setName(singer.getString("name_singer"));
                                    singerRow.setImage(singer.getString("url_image"));
                                    // copyToRealmOrUpdate overwrites a row whose primary key
                                    // already exists, so a repeated entry in the JSON leaves a
                                    // single row.
                                    realm.copyToRealmOrUpdate(singerRow);

                                }

                                JSONArray songs = new JSONArray(jsonStr);
                                for (int i = 0; i < songs.length(); i++) {
                                    JSONObject song = songs.getJSONObject(i);
                                    final SongTable songRow = new SongTable();
                                    songRow.setName(song.getString("name"));
                                    songRow.setTag(song.getString("tag"));
                                    songRow.setSingerName(song.getString("singer"));
                                    songRow.setUrl(song.getString("url"));
                                    realm.copyToRealmOrUpdate(songRow);
                                }
                            } catch (Exception e) {
                                // The wrap lets the checked JSONException leave execute.
                                // executeTransaction cancels the transaction and rethrows it to
                                // the catch below.
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    // Reached only when the transaction committed.
                    isLoaded = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }

            mRealm.close();
            return isLoaded;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread with doInBackground's result.
            if (aBoolean) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMain();
                    }
                }, 1000);
            } else {
                Toast.makeText(getApplicationContext(), "تأكد من إتصالك بالإنترنيت أول مره!", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Finishing the splash removes it from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void openMain() {
        Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
