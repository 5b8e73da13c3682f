/*
 * Lets the user search the local Realm song table by name, then play, share, download or report a
 * match. A non-empty search text with matches rebuilds a list in which a placeholder row follows
 * every eight songs, and the models kept in data mirror the adapter's rows by index. Tapping a row
 * marks it as playing, shows the bottom player card and streams the song through RunSongTask.
 * runSong stores the song on the card in item, currentPosition and adsCount, which Next, Prev,
 * share, download and the error report then read. A 100 ms handler loop moves the seek bar, and
 * three AsyncTasks prepare playback, copy a song to external storage and send an error report.
 */
package com.quavalia.shelaah.ui.activity.search;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quavalia.shelaah.R;
import com.quavalia.shelaah.database.RealmController;
import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.show_songs.DataModel;
import com.quavalia.shelaah.utils.CustomMediaPlayer;
import com.quavalia.shelaah.utils.HttpHandler;
import com.quavalia.shelaah.utils.Utilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity {
    private CardView mMusicCV;
    private TextView mSongTitleTV;
    private AppCompatSeekBar mSongSeekBar;
    private ImageButton mPrevIV, mNextIV, mPlayAndPauseIV;
    private ProgressBar mLoadingBar;
    private CustomMediaPlayer mp;
    private Utilities utilities;
    private Realm mRealm;
    /**
     * Drives the seek bar loop; onDestroy removes its pending callbacks.
     */
    private Handler mHandler = new Handler();
    private TextView mTitleTV;
    private RecyclerView mRecyclerView;
    private FastAdapter<DataModel> mFastAdapter;
    private ItemAdapter<DataModel> mItemAdapter;
    /**
     * Same models, in the same order, as the adapter rows, so an adapter position indexes this
     * list directly.
     */
    private List<DataModel> data = new ArrayList<>();
    private Button mShareBtn;
    /**
     * The song shown on the card, set only by runSong; share, download, error report and
     * RunSongTask all read it.
     */
    public DataModel item;
    /**
     * Base of the report request; SendError appends the singer and a song parameter.
     */
    private String ERROR_URL = "http://www.errors.example/error.php?singer=";
    private Button mDownloadBtn, mErrorBtn;
    /**
     * Index in data of the song on the card, or -1 before any song has been started from the
     * current list.
     */
    private int currentPosition = -1;
    /**
     * Starts as position + 1 of the song on the card; Next and Prev step it to tell when a
     * placeholder row lies between two songs.
     */
    private int adsCount = 1;
    /**
     * Index of the row currently marked as playing, or -1 when no row of the current list is
     * marked.
     */
    private int lastPosition = -1;
    /**
     * Raised after each download notification, so each result gets its own notification instead of
     * replacing the previous one.
     */
    private int notificationID = 1001;
    private AutoCompleteTextView mAutoSearchACTV;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The StartApp SDK is started here because onAdFailedToLoad shows a StartApp ad when the
        // interstitial has no fill.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_search);

        // setupVariables must run before any Realm query, because setupAutoComplete and the search
        // watcher use the mRealm it opens; setupRecyclerView must give mRecyclerView before
        // setupAdapter attaches to it.
        setupViews();
        setupVariables();
        setupRecyclerView();
        setupAutoComplete();

        // Until this runs, mFastAdapter and mItemAdapter are still null; text typed before then
        // sets the list up itself, and this leaves that list in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mItemAdapter == null) {
                    setupAdapter();
                }
            }
        }, 1000);
        // The click handler reads mInterstitialAd, so it is created here before any row can be
        // tapped.
        setupInterstitial();
        setupBottomMusicLayout();

    }


    private void setupViews() {
        mAutoSearchACTV = findViewById(R.id.auto_search);
        mAutoSearchACTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query uses the box's own text, not the Editable passed in; empty text
                // changes nothing and the old list stays.
                String name = mAutoSearchACTV.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    // Matches any song whose name field contains the typed text anywhere, not only
                    // at the start.
                    RealmResults<SongTable> songs = mRealm.where(SongTable.class).contains("name", name).findAll();
                    // With no matches the previous list stays on screen unchanged.
                    if (songs.size() > 0) {
                        if (mItemAdapter == null) {
                            setupAdapter();
                        }
                        // Removes as many rows as data holds, which works only while data and the
                        // adapter hold the same number of rows.
                        mItemAdapter.removeRange(0, data.size());
                        mItemAdapter.notifyItemRangeRemoved(0, data.size());

                        // A new result list starts with no row marked as playing, so the playback
                        // indexes and the counter used by next/prev go back to their initial
                        // values; a song on the card plays on.
                        currentPosition = -1;
                        int sCount = 0;
                        adsCount = 1;
                        lastPosition = -1;
                        // A fresh list replaces data, so a song started from the old list keeps
                        // its own item reference.
                        data = new ArrayList<>();
                        for (SongTable song : songs) {
                            int v = 0;
                            // A placeholder comes after every eight songs. For 20 matches,
                            // placeholders land at positions 8 and 17 and the list holds 22 rows.
                            sCount++;
                            // an ad placeholder after every eight songs
                            if (sCount % 9 == 0) {
                                // Each row goes into both data and the adapter, keeping the
                                // indexes of the two lists equal.
                                data.add(new DataModel("", "", "", true, getApplicationContext()));
                                mItemAdapter.add(new DataModel("", "", "", true, getApplicationContext()));
                                mItemAdapter.notifyItemInserted(v++);
                                // Resetting to 1, not 0, makes the next placeholder come after
                                // another eight songs.
                                sCount = 1;
                            }
                            // The last row added is always a song, since a placeholder is only
                            // ever added just before a song.
                            data.add(new DataModel(song.getUrl(), song.getName(), song.getSingerName(), false, getApplicationContext()));
                            mItemAdapter.add(new DataModel(song.getUrl(), song.getName(), song.getSingerName(), false, getApplicationContext()));
                            mItemAdapter.notifyItemInserted(v++);
                        }

                    }
                }
            }
        });

        mMusicCV = (CardView) findViewById(R.id.music_cv);
        mSongTitleTV = (TextView) findViewById(R.id.song_title_tv);
        mSongSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_asb);
        mNextIV = (ImageButton) findViewById(R.id.next_iv);
        mPrevIV = (ImageButton) findViewById(R.id.prev_iv);
        mPlayAndPauseIV = (ImageButton) findViewById(R.id.play_iv);
        mLoadingBar = (ProgressBar) findViewById(R.id.progress_bar);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mErrorBtn = (Button) findViewById(R.id.error_btn);

    }

    private void setupVariables() {
        mp = new CustomMediaPlayer();
        utilities = new Utilities();
        mRealm = RealmController.with(this).getRealm();

    }

    private void setupAutoComplete() {
        // Builds suggestions from the name of every song in the table, in Realm's result order.
        ArrayList<String> songsListArray = new ArrayList<>();
        RealmResults<SongTable> songs = mRealm.where(SongTable.class).findAll();
        for (SongTable song : songs) {
            songsListArray.add(song.getName());
        }

        // The array is sized to the list so toArray fills it rather than allocating another.
        String[] stockArr = new String[songsListArray.size()];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, songsListArray.toArray(stockArr));

        // Suggestions appear from the first typed character.
        mAutoSearchACTV.setThreshold(1);
        mAutoSearchACTV.setAdapter(adapter);

    }

    private void setupRecyclerView() {
        mRecyclerView = findViewById(R.id.card_recycler_view);
        // The list is told its size does not depend on the adapter's content; a grid with one span
        // shows one row per line.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));

    }

    /**
     * Builds a FastAdapter that handles row clicks, wraps an empty ItemAdapter around it and
     * resets data to an empty list; the one-second timer or the first search with matches calls
     * it.
     */
    private void setupAdapter() {
        mFastAdapter = new FastAdapter<>();
        mFastAdapter.withMultiSelect(false);
        mFastAdapter.withSelectable(true);
        mFastAdapter.withSelectOnLongClick(false);
        // Selecting a row also rebinds it, so its view is redrawn.
        mFastAdapter.withSelectWithItemUpdate(true);
        mFastAdapter.withOnClickListener(new FastAdapter.OnClickListener<DataModel>() {
            @Override
            public boolean onClick(View v, IAdapter<DataModel> adapter, DataModel item, int position) {
                // Without a connection the tap only shows a toast and no playing state changes.
                if (utilities.checkConnection(getApplicationContext())) {
                    // A loaded interstitial takes the whole tap: the ad shows and nothing plays;
                    // onAdClosed requests the next ad, and a tap while that one is still loading
                    // plays the row.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        // First tap since this list was built: mark the row, show the card and
                        // play it.
                        if (lastPosition == -1) {
                            showBottom();
                            item.setPlaying(true);
                            runSong(position);
                            lastPosition = position;
                        } else if (lastPosition == position) {
                            item.setPlaying(!item.isPlaying());
                            if (item.isPlaying()) {
                                showBottom();
                                runSong(position);
                            } else {
                                hideBottom();
                            }
                        } else {
                            // A different row: unmark and redraw the previous one, then mark and
                            // play the tapped one.
                            DataModel lastItem = adapter.getAdapterItem(lastPosition);
                            lastItem.setPlaying(false);
                            mFastAdapter.notifyAdapterItemChanged(lastPosition);

                            item.setPlaying(true);
                            showBottom();
                            runSong(position);
                        }
                        // Whatever branch ran, the tapped row becomes the marked row and is
                        // redrawn.
                        lastPosition = position;
                        mFastAdapter.notifyAdapterItemChanged(position);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "تأكد من إتصالك بشبكة الإنترنيت!", Toast.LENGTH_LONG).show();
                }
                // True tells FastAdapter the click was handled.
                return true;
            }
        });
        data = new ArrayList<>();
        /*数据显示*/
        mItemAdapter = new ItemAdapter<>();
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));
        // Adds the empty list, so the adapter starts with no rows until a search fills it.
        mItemAdapter.add(data);

    }

    /**
     * Slides the card in only when it is hidden, so repeated calls do nothing more.
     */
    public void showBottom() {
        if (mMusicCV.getVisibility() == View.GONE) {
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_up);

            mMusicCV.startAnimation(bottomUp);
            mMusicCV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the card out only when it is shown, pauses a playing song and resets the button to
     * the play icon.
     */
    public void hideBottom() {
        if (mMusicCV.getVisibility() == View.VISIBLE) {
            Animation upBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down);

            mMusicCV.startAnimation(upBottom);
            mMusicCV.setVisibility(View.GONE);

            if (mp.isPlaying()) {
                if (mp != null) {
                    mp.pause();
                }
            }
            mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
        }
    }

    /**
     * Stops any playing song, shows the spinner in place of the play button, records the row as
     * current and starts RunSongTask, which swaps the button back once the stream is prepared.
     */
    public void runSong(int position) {
        if (mp.isPlaying()) {
            mp.stop();
        }
        mPlayAndPauseIV.setVisibility(View.GONE);
        mLoadingBar.setVisibility(View.VISIBLE);

        currentPosition = position;
        // Ties the counter to the list, as MainActivity.runSong does, for Next and Prev.
        adsCount = position + 1;
        // Throws if position is outside data; callers pass positions from the adapter or from the
        // bounds checks in Next and Prev.
        item = data.get(position);
        mSongTitleTV.setText(item.getNasheedName());

        // Preparation happens on a background thread, so this method returns before the song
        // starts.
        new RunSongTask().execute();

        // Starts the 100 ms seek bar loop.
        updateProgressBar();
        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
        mSongSeekBar.setProgress(0);
        // A maximum of 100 makes the bar's value a percentage of the song.
        mSongSeekBar.setMax(100);

    }

    private void setupInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad requests a new one, so a later tap can show another.
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only the no-fill error falls back to a StartApp ad; any other load error shows
                // nothing.
                if (i == AdRequest.ERROR_CODE_NO_FILL) {
                    StartAppAd.showAd(SearchActivity.this);
                }
            }
        });

        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setupBottomMusicLayout() {
        // Returning true consumes every touch, so the bar only displays progress and cannot be
        // dragged.
        mSongSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mSongSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress update at or below 100 sets the pause icon.
                if (progress <= 100) {
                    mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Unmarks the model of the song on the card, puts up the play icon and stops the
                // loop before seeking.
                data.get(currentPosition).setPlaying(false);
                mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mp.getDuration();
                // A local variable that shadows the field: the target time in the song, converted
                // from the bar's percentage and the total duration.
                int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);
                // forward or backward to certain seconds
                mp.seekTo(currentPosition);
                // The loop resumes after the seek, so the bar follows from the new time.
                updateProgressBar();
            }
        });

        mPlayAndPauseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the player and the icon; RunSongTask's prepared listener starts playback
                // the first time.
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
                    }
                } else {
                    if (mp != null) {
                        mp.start();
                        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
                    }
                }
            }
        });

        mNextIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.checkConnection(getApplicationContext())) {

                    // Example: with position 7 on the card, runSong left adsCount at 8; this makes
                    // it 9, so currentPosition moves onto the placeholder at 8 and the song at 9
                    // plays.
                    adsCount++;
                    if (adsCount % 9 == 0) {
                        currentPosition++;
                        adsCount = 1;
                    }

                    // From the last row, or when a skip pushed the index to it, playback wraps to
                    // row 0, which is always a song.
                    if (currentPosition >= data.size() - 1) {
                        changeCurrentSong(0);
                        runSong(0);
                        // runSong(0) already set adsCount to 1; this sets it again after the wrap.
                        adsCount = 1;
                    } else {
                        changeCurrentSong(currentPosition + 1);
                        runSong(currentPosition + 1);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "خطأ عند الإتصال", Toast.LENGTH_LONG).show();
                }
            }
        });

        mPrevIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.checkConnection(getApplicationContext())) {
                    // Example: with position 9 on the card, adsCount was 10; it drops to 9, so
                    // currentPosition moves to the placeholder at 8 and the song at 7 plays with
                    // adsCount set to 8 first.
                    adsCount--;
                    if (adsCount % 9 == 0) {
                        currentPosition--;
                        adsCount = 8;
                    }

                    // From row 0, including after stepping off it, playback wraps to the last row,
                    // which is always a song.
                    if (currentPosition <= 0) {
                        changeCurrentSong(data.size() - 1);
                        runSong(data.size() - 1);
                        // runSong first sets adsCount to data.size(); this line replaces it, so
                        // with 22 rows it becomes 22 % 9 = 4.
                        adsCount = data.size() % 9;
                    } else {
                        changeCurrentSong(currentPosition - 1);
                        runSong(currentPosition - 1);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "خطأ عند الإتصال", Toast.LENGTH_LONG).show();
                }
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the song on the card, which runSong sets; a new search may have replaced
                // the list it came from.
                String name = item.getNasheedName() + " لــ" + item.getNasheedSinger();
                // Sends a plain-text message with the song and singer names and a store link
                // through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "أستمع الان " + name + " عبر تطبيق شيلات بدون نت " + " https://play.google.com/store/apps/details?id=com.quavalia.shelaah");
                startActivity(Intent.createChooser(share, "مشاركة عبر"));
            }
        });

        mErrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the connection check, so a tap without connection
                // also leaves it off.
                v.setEnabled(false);
                if (utilities.checkConnection(getApplicationContext())) {
                    new SendError().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "تأكد من إتصالك بشبكة الإنترنيت!", Toast.LENGTH_LONG).show();
                }
            }
        });


        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utilities.checkConnection(getApplicationContext())) {
                    // Creates the download folder on external storage if it is not there yet.
                    File folder = new File(Environment.getExternalStorageDirectory() +
                            "/ShelatOffline");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    // The file name joins singer and song name, so one existing file means the
                    // song counts as downloaded.
                    File file = new File("/sdcard/ShelatOffline/" + item.getNasheedSinger() + "_" + item.getNasheedName() + ".mp3");
                    if (!file.exists()) {
                        Toast.makeText(getApplicationContext(), "يتم الان التحميل في الخلفية!", Toast.LENGTH_LONG).show();
                        // params[0] is the URL, params[1] the name shown in the result
                        // notification and params[2] the file to write.
                        new DownloadSongFromURL().execute(item.getMusic(), item.getNasheedName(), file.getPath());
                    } else {
                        Toast.makeText(getApplicationContext(), "الشيله تم تحميلها من قبل!", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "خطأ عند الإتصال", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Posts a maximum-priority notification with the app name as title and the given text.
     */
    private void createNotificationForDownload(String mContentText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_play)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(mContentText);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID++, mBuilder.build());
    }

    /**
     * Moves the playing mark: unmarks and redraws the previous row if any, then marks and redraws
     * the new one and records it.
     */
    public void changeCurrentSong(int position) {
        // lastPosition is -1 after a new search while the card still plays the old song; no row
        // of the new list is marked then.
        if (lastPosition != -1) {
            mItemAdapter.getAdapterItem(lastPosition).setPlaying(false);
            mFastAdapter.notifyAdapterItemChanged(lastPosition);
        }

        mItemAdapter.getAdapterItem(position).setPlaying(true);
        lastPosition = position;
        mFastAdapter.notifyAdapterItemChanged(position);
    }

    /**
     * Schedules the first tick 100 ms from now; each tick schedules the next.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads the player's duration and position in milliseconds and turns them into a percentage
     * through Utilities.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);
            // The bar is set one below the computed percentage.
            mSongSeekBar.setProgress(progress - 1);
            // Reposts itself, so the loop runs until its callbacks are removed.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onBackPressed() {
        if (mp.isPlaying()) {
            if (mp != null) {
                mp.pause();
            }
        }
        // Playback is paused before the activity closes; onDestroy releases the player.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and the player go with the screen, so neither holds it after it closes.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the activity's text views get its fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Prepares the player for item's URL off the main thread and starts it once preparation
     * completes.
     */
    private class RunSongTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Reset returns the player to idle, which setDataSource needs after a previous
                // song.
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(getApplicationContext(), Uri.parse(item.getMusic()));
                // Preparation continues asynchronously, and the listener below starts playback
                // when it ends.
                mp.prepareAsync();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        // Starts only if not already playing, then swaps the spinner back for the
                        // play button.
                        if (!mp.isPlaying()) {
                            mp.start();
                        }
                        mPlayAndPauseIV.setVisibility(View.VISIBLE);
                        mLoadingBar.setVisibility(View.GONE);

                    }
                });
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after one of the caught errors; the spinner then stays and the result
            // is not used.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Copies the file at params[0] to the path in params[2] and posts a notification naming
     * params[1] with the outcome.
     */
    private class DownloadSongFromURL extends AsyncTask<String, String, Boolean> {
        String mNasheedName = "";

        @Override
        protected Boolean doInBackground(String... params) {
            // The name is kept in a field so onPostExecute can put it in the notification.
            mNasheedName = params[1];
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // The returned length is read and not used; the loop copies until the stream ends.
                conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                output = new FileOutputStream(params[2]);

                // Copies in 1024-byte chunks, writing only the count read each time, until read
                // returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // True only after every byte is written and both streams are closed.
                return true;
            } catch (Exception e) {
                // A failed copy closes both streams and deletes what was written, so the song does
                // not count as downloaded and a later tap fetches it again.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
                if (output != null) {
                    new File(params[2]).delete();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The notification text depends only on whether the copy finished.
            if (aBoolean) {
                createNotificationForDownload("تم تحميل شيلة " + mNasheedName);
            } else {
                createNotificationForDownload("فشل تحميل شيلة " + mNasheedName);
            }
        }
    }

    /**
     * Sends a report for the song on the card while a modal spinner dialog is shown, then toasts
     * the outcome.
     */
    private class SendError extends AsyncTask<Void, Boolean, Boolean> {
        MaterialDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and shows at once on the main thread before the request
            // starts.
            mProgressDialog = new MaterialDialog.Builder(SearchActivity.this)
                    .title("إرسال")
                    .content("الرجاء الإنتظار ...")
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpHandler sh = new HttpHandler();
            // Example: singer "Ab Cd" and song "Ef" give the base URL, then Ab%20Cd, then
            // &song=Ef%20. before the final replace, ending in &song=Ef.
            String jsonStr = sh.makeServiceCall((ERROR_URL + item.getNasheedSinger().replace(" ", "%20") + "&song=" + item.getNasheedName() + ".").replace(" ", "%20"));
            // Any non-null response counts as sent; its content is not checked.
            return jsonStr != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed before either toast, on success or failure.
            mProgressDialog.dismiss();
            if (aBoolean) {
                Toast.makeText(getApplicationContext(), "تم إرسال طلبك!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "فشل الإرسال!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
