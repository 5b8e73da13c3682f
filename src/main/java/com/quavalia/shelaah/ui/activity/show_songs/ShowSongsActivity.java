/*
 * Lists the songs stored in the local database for one tag or one singer, with a filler entry
 * after every eight songs, and plays them from their URLs in a player card at the bottom of the
 * screen. A tap on a row first checks the connection and whether an interstitial ad is ready, then
 * starts, toggles or switches the playing row. runSong hands preparation to RunSongTask off the
 * main thread, and a repeating handler task moves the seek bar while the song plays. The list
 * click handler, the Next and Prev buttons and the share, report and download actions all share
 * currentPosition, lastPosition, adsCount and item, so they act on whatever song runSong loaded
 * last. Downloads are saved to external storage and end with a notification, and reports send the
 * singer and song names to a remote endpoint.
 */
package com.quavalia.shelaah.ui.activity.show_songs;

import android.app.Notification;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

/**
 * Expects "title", "is_singers", and either "tag" or "singer_name" among the extras of the intent
 * that starts it.
 */
public class ShowSongsActivity extends AppCompatActivity {

    private Button mErrorBtn;
    private RecyclerView mRecyclerView;
    private ItemAdapter<DataModel> mItemAdapter;
    private FastAdapter<DataModel> mFastAdapter;
    private TextView mTitleTV;
    private CardView mMusicCV;
    private AppCompatSeekBar mSongSeekBar;
    private ImageButton mNextIV, mPrevIV;
    private ImageButton mPlayAndPauseIV;

    // Media Player
    private CustomMediaPlayer mp;

    private ProgressBar mLoadingBar;

    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();

    private Utilities utilities;

    private Button mShareBtn;

    private TextView mSongTitleTV;

    /**
     * Holds the same entries, in the same order, as the item adapter, so a position from a click
     * indexes both.
     */
    private List<DataModel> data;

    private InterstitialAd mInterstitialAd;

    private Realm mRealm;

    private Button mDownloadBtn;

    /**
     * Base of the report request; SendError appends the singer and the song as query values.
     */
    private String ERROR_URL = "http://www.songs-feedback.example/error.php?singer=";

    /**
     * Index in data of the song runSong loaded last; it stays -1 until the first song starts.
     */
    private int currentPosition = -1;

    /**
     * runSong sets this to the current position plus one. Next and Prev move it one step, and when
     * it lands on a multiple of nine they move currentPosition one more, so the filler beside it
     * is skipped.
     */
    private int adsCount = 1;

    /**
     * Adapter position of the row last flagged as playing; it stays -1 until the first tap on a
     * row.
     */
    private int lastPosition = -1;

    /**
     * The entry runSong loaded last; RunSongTask, the download button and SendError read its URL,
     * name and singer from it.
     */
    public DataModel item;

    // notification variables
    private int notificationID = 1001;

    /**
     * Views, the player and the database handle are set up first. The list adapter is built one
     * second later on the main thread, so the rows appear after that delay, while the ads and the
     * player controls are wired at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        setContentView(R.layout.activity_show_songs);
        setupViews();
        setupVariables();
        setupRecyclerView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupAdapter();
            }
        }, 1000);
        setupInterstitial();
        setupBottomMusicLayout();
    }

    private void setupViews() {
        mTitleTV = (TextView) findViewById(R.id.title_tv);
        mTitleTV.setText(getIntent().getStringExtra("title"));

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

        //Realm init
        mRealm = RealmController.with(this).getRealm();
    }

    private void setupRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // A one-column grid, which lays the rows out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
    }

    /**
     * Builds the click handling and the list of entries, then attaches them to the RecyclerView;
     * only one row can be selected at a time.
     */
    private void setupAdapter() {
        mFastAdapter = new FastAdapter<>();
        mFastAdapter.withMultiSelect(false);
        mFastAdapter.withSelectable(true);
        mFastAdapter.withSelectOnLongClick(false);
        mFastAdapter.withSelectWithItemUpdate(true);

        // With no connection, only a toast appears. If an interstitial has loaded, the tap shows
        // it and nothing plays. Otherwise the first tap starts a song, a tap on the playing row
        // toggles it, and a tap on another row clears the old row's flag and starts the new one.
        mFastAdapter.withOnClickListener(new FastAdapter.OnClickListener<DataModel>() {
            @Override
            public boolean onClick(View v, IAdapter<DataModel> adapter, DataModel item, int position) {
                if (Utilities.checkConnection(getApplicationContext())) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        if (lastPosition == -1) {
                            showBottom();
                            item.setPlaying(true);
                            runSong(position);
                            lastPosition = position;
                        } else {
                            // Same row as before: its flag flips. Hiding the card pauses playback,
                            // and showing it again calls runSong, which restarts the song from the
                            // beginning.
                            if (lastPosition == position) {
                                item.setPlaying(!item.isPlaying());
                                if (item.isPlaying()) {
                                    showBottom();
                                    runSong(position);
                                } else {
                                    hideBottom();
                                }
                            } else {
                                // The old row's flag is cleared and the row redrawn, so only one
                                // row shows as playing.
                                DataModel lastItem = adapter.getAdapterItem(lastPosition);
                                lastItem.setPlaying(false);
                                mFastAdapter.notifyAdapterItemChanged(lastPosition);

                                item.setPlaying(true);
                                showBottom();
                                runSong(position);
                            }
                        }
                        // The tapped row becomes the one to clear on the next switch, and it is
                        // redrawn to show its new flag.
                        lastPosition = position;
                        mFastAdapter.notifyAdapterItemChanged(position);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "تأكد من إتصالك بشبكة الإنترنت!", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        data = new ArrayList<>();
        int i = 0;
        // When "is_singers" is false, the list holds songs whose tag contains the "tag" extra;
        // otherwise it holds songs whose singer name contains "singer_name". contains matches
        // substrings, so a short extra can match several tags or singers.
        if (!getIntent().getBooleanExtra("is_singers", false)) {
            RealmResults<SongTable> songs = mRealm.where(SongTable.class).contains("tag", getIntent().getStringExtra("tag")).findAll();
            for (SongTable song : songs) {
                i++;
                // The counter restarts at one after each filler, counting the song that follows
                // it, so fillers land at list positions 8, 17, 26 and so on: eight songs sit
                // before and between them, as Next and Prev expect. Example: 20 songs give 22
                // entries, with fillers at 8 and 17.
                if (i % 9 == 0) {
                    // A filler carries empty strings and true as its fourth argument, where songs
                    // pass false.
                    data.add(new DataModel("", "", "", true, getApplicationContext()));
                    i = 1;
                }
                data.add(new DataModel(song.getUrl(), song.getName(), song.getSingerName(), false, getApplicationContext()));
            }
        } else {
            RealmResults<SongTable> songs = mRealm.where(SongTable.class).contains("singerName", getIntent().getStringExtra("singer_name")).findAll();
            for (SongTable song : songs) {
                i++;
                // Same filler spacing as in the tag branch above.
                if (i % 9 == 0) {
                    data.add(new DataModel("", "", "", true, getApplicationContext()));
                    i = 1;
                }
                data.add(new DataModel(song.getUrl(), song.getName(), song.getSingerName(), false, getApplicationContext()));
            }
        }

        mItemAdapter = new ItemAdapter<>();
        // wrap puts the item adapter inside the FastAdapter, so click positions count over the
        // same entries as data.
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));
        mItemAdapter.add(data);
    }

    /**
     * Animates only when the card is hidden, so calling it while the card is shown does nothing.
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
     * Hiding also pauses playback and shows the play icon. Calls made while the card is already
     * hidden do nothing and leave playback as it is.
     */
    public void hideBottom() {
        if (mMusicCV.getVisibility() == View.VISIBLE) {
            Animation upBottom = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down);
            mMusicCV.startAnimation(upBottom);
            mMusicCV.setVisibility(View.GONE);

            if (mp.isPlaying() && mp != null)
                mp.pause();

            mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
        }
    }

    /**
     * Stops the current song, shows the spinner in place of the play button and records the
     * position, then hands preparation to RunSongTask; the spinner goes away when the player
     * reports it is prepared. The position must index data.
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

        item = data.get(position);

        mSongTitleTV.setText(item.getNasheedName());

        // play selected song
        new RunSongTask().execute();

        // Posts the seek-bar timer, which then reposts itself every 100 ms.
        updateProgressBar();

        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);

        mSongSeekBar.setProgress(0);
        // The maximum is 100 because mUpdateTimeTask sets the progress as a percentage.
        mSongSeekBar.setMax(100);
    }

    /**
     * Loads one interstitial now and another each time one is closed. When a load fails for lack
     * of fill, a StartApp ad is shown instead.
     */
    private void setupInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdClosed() {
                                              requestNewInterstitial();
                                          }

                                          @Override
                                          public void onAdFailedToLoad(int i) {
                                              super.onAdFailedToLoad(i);
                                              if (i == AdRequest.ERROR_CODE_NO_FILL) {
                                                  StartAppAd.showAd(ShowSongsActivity.this);
                                              }
                                          }
                                      }

        );
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setupBottomMusicLayout() {

        // Returning true consumes every touch on the seek bar, so it only shows progress and
        // cannot be dragged.
        mSongSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mSongSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress stays within 0 to 100, so every change sets the pause icon.
                if (progress <= 100)
                    mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                data.get(currentPosition).setPlaying (false);
                mPlayAndPauseIV.setBackgroundResource (R.drawable.ic_play);

                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mp.getDuration();
                // This local currentPosition is a time within the song, worked out from the bar's
                // percentage and the duration. It is not the list index held in the field of the
                // same name.
                int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mp.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();
            }
        });

        // Pauses or resumes the prepared song and keeps the icon in step; it never loads a new
        // song.
        mPlayAndPauseIV.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (mp.isPlaying()) {
                                                       if (mp != null) {
                                                           mp.pause();
                                                           // Changing button image to play button
                                                           mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
                                                       }
                                                   } else {
                                                       // Resume song
                                                       if (mp != null) {
                                                           mp.start();
                                                           // Changing button image to pause button
                                                           mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
                                                       }
                                                   }
                                               }
                                           }
        );

        // Plays the next song and skips a filler on the way. From position 7, adsCount is 8 and
        // goes to 9, a multiple of nine, so currentPosition moves to 8 and position 9 plays. At or
        // past the last entry, it wraps to position 0.
        mNextIV.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           if (Utilities.checkConnection(getApplicationContext())) {
                                               adsCount++;
                                               if (adsCount % 9 == 0) {
                                                   currentPosition++;
                                                   adsCount = 1;
                                               }
                                               if (currentPosition >= data.size() - 1) {
                                                   changeCurrentSong(0);
                                                   runSong(0);
                                                   adsCount = 1;
                                               } else {
                                                   changeCurrentSong(currentPosition + 1);
                                                   runSong(currentPosition + 1);
                                               }
                                           } else {
                                               Toast.makeText(getApplicationContext(), "خطأ عند الإتصال", Toast.LENGTH_LONG).show();
                                           }
                                       }
                                   }
        );

        // Steps back the same way. From position 9, adsCount goes from 10 to 9, currentPosition
        // moves to 8, and position 7 plays. From position 0, adsCount drops to 0, currentPosition
        // becomes -1, and the last entry plays.
        mPrevIV.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           if (Utilities.checkConnection(getApplicationContext())) {
                                               adsCount--;
                                               if (adsCount % 9 == 0) {
                                                   currentPosition--;
                                                   adsCount = 8;
                                               }
                                               if (currentPosition <= 0) {
                                                   changeCurrentSong(data.size() - 1);
                                                   runSong(data.size() - 1);
                                                   adsCount = data.size() % 9;
                                               } else {
                                                   changeCurrentSong(currentPosition - 1);
                                                   runSong(currentPosition - 1);
                                               }
                                           } else {
                                               Toast.makeText(getApplicationContext(), "خطأ عند الإتصال", Toast.LENGTH_LONG).show();
                                           }
                                       }
                                   }
        );

        // Shares plain text with the current song's name, its singer and a store link, through the
        // system chooser.
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = data.get(currentPosition).getNasheedName() + " \u0644\u0640\u0640" + data.get(currentPosition).getNasheedSinger();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "أستمع الان " + name + " عبر تطبيق شيلات بدون نت " +
                        " https://play.google.com/store/apps/details?id=com.quavalia.shelaah";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "مشاركة عبر"));
            }
        });

        // The button is disabled on tap and this class never enables it again, so one screen sends
        // at most one report.
        mErrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                if (Utilities.checkConnection(getApplicationContext())) {
                    new SendError().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "تأكد من إتصالك بشبكة الإنترنت!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Creates the ShelatOffline folder on external storage if it is missing, then starts a
        // background download unless the target file already exists.
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.checkConnection(getApplicationContext())) {
                    File folder = new File(Environment.getExternalStorageDirectory() +
                            "/ShelatOffline");

                    if (!folder.exists()) {
                        folder.mkdir();
                    }

                    // DownloadSongFromURL writes to this same path. An existing file there counts
                    // as already downloaded, and no request is made.
                    File file = new File("/sdcard/ShelatOffline/" + item.getNasheedSinger() + "_" +
                            item.getNasheedName() + ".mp3");

                    if (!file.exists()) {
                        Toast.makeText(getApplicationContext(), "يتم الان التحميل في الخلفية!", Toast.LENGTH_LONG).show();
                        // The URL, the name and the path are all taken now, so a song picked while
                        // the download runs does not change what is saved where.
                        new DownloadSongFromURL().execute(data.get(currentPosition).getMusic(), item.getNasheedName(), file.getPath());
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
     * Prepares the current song and starts playing it once ready
     */

    private class RunSongTask extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * Only sets up the player and starts an asynchronous prepare; playback begins in the
         * prepared listener, which also swaps the spinner for the play button. It returns true
         * once set up, and false if the source cannot be set, in which case the spinner stays.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // reset returns the player to its idle state, so a new data source can be set no
                // matter what it played before.
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(getApplicationContext(), Uri.parse(item.getMusic()));
                mp.prepareAsync();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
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
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reads the position and the duration, turns them into a percentage through Utilities and
        // shows one less, so 50 shows as 49. It reposts itself, so it runs until removeCallbacks
        // removes it.
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Updating progress bar
            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);

            mSongSeekBar.setProgress(progress - 1);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Moves the playing flag from the row at lastPosition to the given row and redraws both rows.
     * lastPosition must already index a row, because it is read before it is replaced.
     */
    public void changeCurrentSong(int position) {
        mItemAdapter.getAdapterItem(lastPosition).setPlaying(false);
        mFastAdapter.notifyAdapterItemChanged(lastPosition);

        mItemAdapter.getAdapterItem(position).setPlaying(true);

        lastPosition = position;

        mFastAdapter.notifyAdapterItemChanged(position);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // A single delayed post; mUpdateTimeTask keeps itself running from there.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Pauses playback, then closes the screen; onDestroy then stops the timer and releases the
     * player.
     */
    @Override
    public void onBackPressed() {
        if (mp.isPlaying() && mp != null)
            mp.pause();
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
        // Wraps the context so that the Calligraphy font settings apply to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Downloads a song to external storage in the background
     */

    private class DownloadSongFromURL extends AsyncTask<String, String, Boolean> {

        /**
         * Copied from the arguments so onPostExecute can name the song in the notification.
         */
        String mNasheedName = "";

        @Override
        protected Boolean doInBackground(String... f_url) {
            // f_url[0] is the song URL, f_url[1] the name shown in the result notification and
            // f_url[2] the file to write.
            mNasheedName = f_url[1];
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                output = new FileOutputStream(f_url[2]);

                byte data[] = new byte[1024];

                int count;
                // read returns -1 at the end of the stream, and each pass writes exactly the count
                // read, so the last partial chunk is not padded.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return true;

            } catch (Exception e) {
                // A failed copy closes both streams and deletes what was written, so the song does
                // not count as downloaded and a later tap fetches it again.
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException ignored) {
                }
                if (output != null)
                    new File(f_url[2]).delete();
            }
            // Reached only after a failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread and posts a success or a failure notification that names the
            // song.
            super.onPostExecute(result);
            if (result) {
                createNotificationForDownload("تم تحميل شيلة " + mNasheedName);
            } else {
                createNotificationForDownload("فشل تحميل شيلة " + mNasheedName);
            }
        }
    }

    /**
     * Posts a notification with the app name as its title and the given text as its content. Each
     * call uses the next id, so notifications pile up instead of replacing one another.
     */
    private void createNotificationForDownload(String mContentText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setPriority(Notification.PRIORITY_MAX)
                        // Set the icon that will appear in the notification bar
                        .setSmallIcon(R.drawable.ic_play)
                        // setup the title of notification
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(mContentText);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification
        mNotificationManager.notify(notificationID++, mBuilder.build());
    }

    /*
        Send Error TO Server
    */

    private class SendError extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * Shows an indeterminate progress dialog on the main thread before the request starts;
         * onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new MaterialDialog.Builder(ShowSongsActivity.this).title("إرسال").content("الرجاء الإنتظار ...").progress(true, 0).show();
        }

        /**
         * Set in onPreExecute and dismissed in onPostExecute, which AsyncTask runs in that order.
         */
        MaterialDialog mProgressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String url = ERROR_URL + item.getNasheedSinger().replace(" ", "%20") + "&song=" + item.getNasheedName() + ".";
            String jsonStr = sh.makeServiceCall(url.replace(" ", "%20"));

            if (jsonStr != null) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            if (aBoolean) {
                Toast.makeText(getApplicationContext(), "تم إرسال طلبك!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "فشل الإرسال!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
