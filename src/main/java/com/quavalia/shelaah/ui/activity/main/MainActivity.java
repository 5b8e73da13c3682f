/*
 * Runs the app's main screen: a three-page pager with a tab strip, a bottom player bar that plays
 * songs from two lists kept as static data in MineFragment and DownloadedFragment, a settings
 * sheet, and background tasks that sync the song and singer catalogue into Realm and send a user
 * request to a server. Playback state lives in shared fields: mp is the single MediaPlayer,
 * currentPosition is the index into the active list and currentFragment picks which list. runSong
 * sets all three, and the next, previous, seek and share handlers read them. A Handler reposts
 * mUpdateTimeTask every 100 ms to move the seek bar, and reaching 100 there drives the song-end ad
 * and the move to the next song. When the app is left while a song plays, an ongoing notification
 * names the song, and onResume removes it.
 */
package com.quavalia.shelaah.ui.activity.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavalia.shelaah.R;
import com.quavalia.shelaah.database.tables.SingerTable;
import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.about.AboutUsActivity;
import com.quavalia.shelaah.ui.activity.search.SearchActivity;
import com.quavalia.shelaah.ui.fragment.downloaded_fragment.DownloadedFragment;
import com.quavalia.shelaah.ui.fragment.maw_fragment.MawFragment;
import com.quavalia.shelaah.ui.fragment.mine_fragment.DataModel;
import com.quavalia.shelaah.ui.fragment.mine_fragment.MineFragment;
import com.quavalia.shelaah.utils.HttpHandler;
import com.quavalia.shelaah.utils.Utilities;
import com.cocosw.bottomsheet.BottomSheet;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Counts steps through the list for the next and previous buttons; runSong resets it to the
     * played index plus one, and the handlers compare it with multiples of 9.
     */
    public static int adsCount = 1;
    /**
     * Public and static so other screens can set it; while true, onPause posts no playback
     * notification, and onResume resets it to false.
     */
    public static boolean isOpenNewActivity = false;
    /**
     * Set to false once onPause has posted the playback notification; the next button then reposts
     * that notification so its text names the new song.
     */
    public static boolean isActivityRunning = true;
    private CardView mMusicCV;
    /**
     * Which list playback uses: 0 for MineFragment.data, 1 for DownloadedFragment.data. runSong
     * derives it from the pager page, so page 0 gives 2, which selects neither list.
     */
    public static int currentFragment = 0;
    private NavigationTabStrip mNavigationTabStrip;
    private ImageButton mNextIV;
    private ImageButton mPrevIV;
    private TextView mSongTitleTV;
    private ImageButton mPlayAndPauseIV;
    private AppCompatSeekBar mSongSeekBar;
    private ViewPager mViewPager;
    private Button mShareBtn;

    private ImageView mSettingsIV;
    private MediaPlayer mp;
    private Handler mHandler = new Handler();
    private Utilities utilities;
    /**
     * Index into the active list of the song last passed to runSong; -1 until a song is played,
     * which onPause checks before posting a notification.
     */
    private int currentPosition = -1;
    private MaterialDialog material;
    /**
     * Request typed in the ask dialog, read by SendMsg when it builds its URL.
     */
    private String text = "";
    /**
     * Menu item id chosen in the settings sheet, kept so openMenu can act on it later, after the
     * menu interstitial closes.
     */
    private int which = 0;
    private String SHELA_URL = "http://requests.example/shelah.php?msg=";
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mSongEndInterstitialAd;

    /**
     * Catalogue sources read by GetSongs: one JSON array of songs and one of singers.
     */
    private String URL = "https://raw.githubusercontent.com/example-user/J/master/shilat.json";
    private String SING_URL = "https://raw.githubusercontent.com/example-user/J/master/singer.json";

    /**
     * The shelah preferences, written by runSong; the isrun flag lives in a different file,
     * handled by getBooleanFromSP and saveBooleanInSP.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager is built before setupNavigation, which attaches the tab strip to it.
        // setupVariables creates the player; the button listeners read mp only when clicked, so
        // they can be registered before it exists. The catalogue sync starts only when Utilities
        // reports a connection.
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        setupViewPager();
        setupNavigation();
        setupBottomMusicLayout();
        setupVariables();
        setupInterstitial();
        setupSongEndInterstitial();
        rateApp();

        if (Utilities.checkConnection(getApplicationContext())) {
            new GetSongs().execute();
        }

        mSettingsIV = (ImageView) findViewById(R.id.settings_btn);
        mSettingsIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each grid item stores its id and then shows the menu interstitial if one is
                // loaded; that ad's onAdClosed calls openMenu, so the chosen action runs after the
                // ad in that case and at once otherwise.
                new BottomSheet.Builder(MainActivity.this).grid().sheet(R.menu.settings_menu)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.which = which;
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    openMenu();
                                }
                            }
                        }).show();
            }
        });


        mShareBtn = (Button) findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the item at currentPosition in the list named by currentFragment: the
                // bundled list as text only, the downloaded list with its mp3 file attached. Any
                // other value of currentFragment shares nothing.
                String name = "";
                if (currentFragment == 0) {
                    name = MineFragment.data.get(currentPosition).getNasheedName() + " لــ" + MineFragment.data.get(currentPosition).getNasheedSinger();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "أستمع الان " + name + " عبر تطبيق شيلات بدون نت " + " " + "https://play.google.com/store/apps/details?id=com.quavalia.shelaah");
                    startActivity(Intent.createChooser(share, "مشاركة عبر"));
                } else if (currentFragment == 1) {
                    name = DownloadedFragment.data.get(currentPosition).getNasheedName() + " لــ" + DownloadedFragment.data.get(currentPosition).getNasheedSinger();
                    // Shares the downloaded file as a file URI, built with the same
                    // "<singer>_<name>.mp3" pattern runSong plays from.
                    String sharePath = Environment.getExternalStorageDirectory().getPath() + "/ShelatOffline/" + DownloadedFragment.data.get(currentPosition).getNasheedSinger() + "_" + DownloadedFragment.data.get(currentPosition).getNasheedName() + ".mp3";
                    Log.e("sharePath", sharePath);

                    Uri uri = Uri.fromFile(new File(sharePath));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_TEXT, "أستمع الان " + name + " عبر تطبيق شيلات بدون نت " + " " + "https://play.google.com/store/apps/details?id=com.quavalia.shelaah");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "مشاركة الشيلة"));
                }
            }
        });


        // A private flag in tes_no marks the first launch; the promo notification is posted then,
        // and the flag is committed synchronously as false.
        final SharedPreferences prefs = getSharedPreferences("tes_no", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean firstRun = prefs.getBoolean("is_first", true);
        if (firstRun) {
            createNotificationOne();
            editor.putBoolean("is_first", false);
            editor.commit();
        }
    }

    /**
     * Posts notification id 0, which opens a store page. It uses a different id from the playback
     * notification (1), so cancelNotification leaves it alone.
     */
    private void createNotificationOne() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_car)
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_body));
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp"));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    private void setupViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vp);
        // Pages are 0 MawFragment, 1 DownloadedFragment and 2 MineFragment, built lazily by
        // MyPagerAdapter.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    private void setupNavigation() {
        mNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.main_nts);
        // Opens on page 2, the MineFragment list, in both the tab strip and the pager before
        // linking them.
        mNavigationTabStrip.setTabIndex(2, true);
        mViewPager.setCurrentItem(2);
        mNavigationTabStrip.setViewPager(mViewPager);
    }

    private void setupBottomMusicLayout() {
        mMusicCV = (CardView) findViewById(R.id.music_cv);
        mSongTitleTV = (TextView) findViewById(R.id.song_title_tv);
        mNextIV = (ImageButton) findViewById(R.id.next_iv);
        mPrevIV = (ImageButton) findViewById(R.id.prev_iv);
        mPlayAndPauseIV = (ImageButton) findViewById(R.id.play_iv);

        mPlayAndPauseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isrun preference, not mp.isPlaying(), decides the toggle, so it has to stay
                // in step with playback; runSong, hideBottom and onDestroy also write it. With no
                // player, nothing changes.
                if (getBooleanFromSP("isrun")) {
                    if (mp != null) {
                        mp.pause();
                        saveBooleanInSP("isrun", false, getApplicationContext());
                        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
                    }
                } else {
                    if (mp != null) {
                        mp.start();
                        saveBooleanInSP("isrun", true, getApplicationContext());
                        mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
                    }
                }
            }
        });

        mNextIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count steps up first, and at a multiple of 9 currentPosition moves one extra
                // place. For example, after runSong(7) adsCount is 8; the click makes it 9,
                // currentPosition becomes 8 and the song played below is index 9.
                adsCount++;
                if (adsCount % 9 == 0) {
                    currentPosition = currentPosition + 1;
                    adsCount = 1;
                }

                // cou is the last valid index of the active list; it stays 0 when currentFragment
                // is 2, so every click there takes the wrap branch.
                int cou = 0;
                if (currentFragment == 0) {
                    cou = MineFragment.data.size() - 1;
                } else if (currentFragment == 1) {
                    cou = DownloadedFragment.data.size() - 1;
                }

                // At or past the last index, the list wraps to its first song.
                if (currentPosition >= cou) {
                    int pos = mViewPager.getCurrentItem();
                    // getItem on this new adapter constructs a new fragment object for the page,
                    // not the one on screen. If changeCurrentSong throws, the click undoes its
                    // adsCount step and returns without playing.
                    Fragment activeFragment = new MyPagerAdapter(getSupportFragmentManager()).getItem(pos);
                    if (currentFragment == 0) {
                        try {
                            ((MineFragment) activeFragment).changeCurrentSong(0);
                        } catch (Exception e) {
                            adsCount--;
                            return;
                        }
                    } else if (currentFragment == 1) {
                        try {
                            ((DownloadedFragment) activeFragment).changeCurrentSong(0);
                        } catch (Exception e) {
                            adsCount--;
                            return;
                        }
                    }
                    runSong(0);
                    // Set after runSong, which has already made it 1 for index 0.
                    adsCount = 1;
                } else {
                    int pos = mViewPager.getCurrentItem();
                    Fragment activeFragment = new MyPagerAdapter(getSupportFragmentManager()).getItem(pos);
                    if (currentFragment == 0) {
                        try {
                            ((MineFragment) activeFragment).changeCurrentSong(currentPosition + 1);
                        } catch (Exception e) {
                            adsCount--;
                            return;
                        }
                    } else if (currentFragment == 1) {
                        try {
                            ((DownloadedFragment) activeFragment).changeCurrentSong(currentPosition + 1);
                        } catch (Exception e) {
                            adsCount--;
                            return;
                        }
                    }
                    runSong(currentPosition + 1);
                }

                // While the app is in the background, the ongoing notification is replaced so it
                // names the new song.
                if (!isActivityRunning) {
                    cancelNotification();
                    createNotification();
                }
            }
        });

        mPrevIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button: the count steps down, and at 0 or another multiple of 9
                // currentPosition moves one extra place back and the count restarts at 8. From
                // index 0, runSong left adsCount at 1, so one click makes it 0, currentPosition
                // becomes -1 and the branch below wraps.
                adsCount--;
                if (adsCount % 9 == 0) {
                    currentPosition = currentPosition - 1;
                    adsCount = 8;
                }

                // At or before the first index, the list wraps to its last song, index size minus
                // 1.
                if (currentPosition <= 0) {
                    int pos = mViewPager.getCurrentItem();
                    Fragment activeFragment = new MyPagerAdapter(getSupportFragmentManager()).getItem(pos);

                    int cou = 0;
                    if (currentFragment == 0) {
                        cou = MineFragment.data.size();

                        try {
                            ((MineFragment) activeFragment).changeCurrentSong(cou - 1);
                        } catch (Exception e) {
                            adsCount++;
                            return;
                        }
                    } else if (currentFragment == 1) {
                        cou = DownloadedFragment.data.size();

                        try {
                            ((DownloadedFragment) activeFragment).changeCurrentSong(cou - 1);
                        } catch (Exception e) {
                            adsCount++;
                            return;
                        }
                    }
                    runSong(cou - 1);
                    // Replaces the position + 1 that runSong set; with 20 songs, runSong(19)
                    // leaves 20 and this makes it 2.
                    adsCount = cou % 9;
                } else {
                    int pos = mViewPager.getCurrentItem();
                    Fragment activeFragment = new MyPagerAdapter(getSupportFragmentManager()).getItem(pos);
                    if (currentFragment == 0) {
                        try {
                            ((MineFragment) activeFragment).changeCurrentSong(currentPosition - 1);
                        } catch (Exception e) {
                            adsCount++;
                            return;
                        }
                    } else if (currentFragment == 1) {
                        try {
                            ((DownloadedFragment) activeFragment).changeCurrentSong(currentPosition - 1);
                        } catch (Exception e) {
                            adsCount++;
                            return;
                        }
                    }
                    runSong(currentPosition - 1);
                }
            }
        });


        mSongSeekBar = (AppCompatSeekBar) findViewById(R.id.seek_bar_asb);
        mSongSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a percentage (max is 100), so 100 means the song reached its end.
                // Closing this ad requests a new one and moves to the next song.
                if (progress >= 100) {
                    if (mSongEndInterstitialAd.isLoaded()) {
                        mSongEndInterstitialAd.show();
                    } else {
                        mNextIV.callOnClick();
                    }
                } else {
                    // Any change below 100, including the timer ticks after a seek, puts the pause
                    // icon back.
                    mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the playing mark of the current item in the active list, then shows the
                // play icon while the seek is applied.
                if (currentFragment == 0) {
                    DataModel item = MineFragment.data.get(currentPosition);
                    item.setPlaying(false);
                } else if (currentFragment == 1) {
                    com.quavalia.shelaah.ui.fragment.downloaded_fragment.DataModel item = DownloadedFragment.data.get(currentPosition);
                    item.setPlaying(false);
                }
                mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
                // Stops the timer before seeking so it cannot move the bar back to the old
                // position meanwhile; updateProgressBar restarts it afterwards.
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = mp.getDuration();
                // This local currentPosition is a millisecond offset from
                // Utilities.progressToTimer and shadows the field that holds the list index.
                int currentPosition = utilities.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mp.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();


            }
        });
    }

    /**
     * Slides the player bar up only when it is hidden, so repeated calls don't replay the
     * animation.
     */
    public void showBottom() {
        if (mMusicCV.getVisibility() == View.GONE) {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_up);
            mMusicCV.startAnimation(slideUpAnimation);
            mMusicCV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the bar down only when it is visible.
     */
    public void hideBottom() {
        if (mMusicCV.getVisibility() == View.VISIBLE) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down);
            mMusicCV.startAnimation(slideDownAnimation);
            mMusicCV.setVisibility(View.GONE);

            // Hiding the player bar also pauses playback and resets the button and isrun to play.
            if (mp.isPlaying() && mp != null) {
                mp.pause();
                saveBooleanInSP("isrun", false, getApplicationContext());
                mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Plays the item at position in the list chosen by the current pager page, and stores that
     * index in currentPosition. The other list's last highlighted row is cleared through its
     * adapter, so that list no longer marks it as playing. The player is reset and prepared
     * synchronously; if a step throws, the error is printed, the title has already changed, but no
     * timer starts and isrun is not set.
     */
    public void runSong(int position) {
        mEditor.putBoolean("is_running", true);
        mEditor.commit();

        adsCount = position + 1;

        currentPosition = position;
        // Page 2 (MineFragment) maps to 0, page 1 (DownloadedFragment) to 1, and page 0 to 2,
        // which selects neither list below.
        currentFragment = 2 - mViewPager.getCurrentItem();
        String songName = "";
        int songPath = 0;

        if (currentFragment == 0) {
            DataModel item = MineFragment.data.get(position);
            songName = item.getNasheedName();
            // getMusic gives an int that is used as the raw resource id in the android.resource
            // URI below.
            songPath = item.getMusic();

            if (DownloadedFragment.lastPosition != -1) {
                com.quavalia.shelaah.ui.fragment.downloaded_fragment.DataModel lastItem = DownloadedFragment.mItemAdapter.getAdapterItem(DownloadedFragment.lastPosition);
                lastItem.setPlaying(false);
                DownloadedFragment.mFastAdapter.notifyAdapterItemChanged(DownloadedFragment.lastPosition);
            }
        } else if (currentFragment == 1) {
            com.quavalia.shelaah.ui.fragment.downloaded_fragment.DataModel item = DownloadedFragment.data.get(position);
            songName = item.getNasheedName();

            if (MineFragment.lastPosition != -1) {
                DataModel lastItem = MineFragment.mItemAdapter.getAdapterItem(MineFragment.lastPosition);
                lastItem.setPlaying(false);
                MineFragment.mFastAdapter.notifyAdapterItemChanged(MineFragment.lastPosition);
            }
        }
        mSongTitleTV.setText(songName);

        try {
            // reset returns the player to idle from any state, so a new data source can be set.
            mp.reset();

            if (currentFragment == 0) {
                mp.setDataSource(getApplicationContext(), Uri.parse("android.resource://com.quavalia.shelaah/" + songPath));
            } else if (currentFragment == 1) {
                com.quavalia.shelaah.ui.fragment.downloaded_fragment.DataModel item = DownloadedFragment.data.get(position);

                // Downloaded files are named <singer>_<name>.mp3 in the ShelatOffline folder.
                mp.setDataSource("/sdcard/ShelatOffline/" + item.getNasheedSinger() + "_" + item.getNasheedName() + ".mp3");
            }

            mp.prepare();
            mp.start();
            saveBooleanInSP("isrun", true, getApplicationContext());
            mPlayAndPauseIV.setBackgroundResource(R.drawable.ic_pause);
            // The progress restarts at 0 for the new song, and setMax(100) matches the percentage
            // that mUpdateTimeTask computes.
            mSongSeekBar.setProgress(0);
            mSongSeekBar.setMax(100);
            updateProgressBar();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the update chain after 100 ms. Each run of mUpdateTimeTask reposts itself, so the
     * chain continues until removeCallbacks is called in onStartTrackingTouch, onStopTrackingTouch
     * or onDestroy.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Updates the seek bar with the playback progress every 100 milliseconds
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Runs on the main thread through mHandler, which was created with the activity, so
            // the player and seek bar are read and set there.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Calculating progress percentage
            int progress = utilities.getProgressPercentage(currentDuration, totalDuration);

            // Setting the progress triggers onProgressChanged, which at 100 starts the song-end ad
            // or the next song.
            mSongSeekBar.setProgress(progress);

            // Run again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Creates the single MediaPlayer that every runSong call reuses, and the editor runSong writes
     * is_running through; this must run before any playback call.
     */
    private void setupVariables() {
        mp = new MediaPlayer();
        utilities = new Utilities();
        sharedpreferences = getSharedPreferences("shelah", Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
    }

    /**
     * Creates each page's fragment on first request and keeps it in a field, so getItem on the
     * same adapter returns the same object per page. FragmentPagerAdapter calls getItem only when
     * the fragment manager holds no fragment for that page.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        Fragment one;
        Fragment two;
        Fragment three;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Fragment fragment = null;

            // A pos outside 0 to 2 returns null; getCount keeps the pager within that range.
            switch (pos) {
                case 0: {
                    if (one == null) {
                        one = new MawFragment();
                    }
                    fragment = one;
                    break;
                }

                case 1: {
                    if (two == null) {
                        two = new DownloadedFragment();
                    }
                    fragment = two;
                    break;
                }

                case 2: {
                    if (three == null) {
                        three = new MineFragment();
                    }
                    fragment = three;
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The ongoing notification is posted only when the app is left, not when another screen of
        // the app is opened, and only if a song was chosen and is playing.
        if (!isOpenNewActivity) {
            if (currentPosition != -1 && mp.isPlaying()) {
                createNotification();
                isActivityRunning = false;
            }
        }
    }

    /**
     * Posts the ongoing playback notification, id 1, titled with the name at currentPosition in
     * the active list. Tapping it restarts this activity's own intent with CLEAR_TOP and
     * SINGLE_TOP, which brings the existing instance forward instead of creating a new one.
     */
    private void createNotification() {
        String nasheedname = "";

        if (currentFragment == 0) {
            DataModel item = MineFragment.data.get(currentPosition);
            nasheedname = item.getNasheedName();
        } else if (currentFragment == 1) {
            com.quavalia.shelaah.ui.fragment.downloaded_fragment.DataModel item = DownloadedFragment.data.get(currentPosition);
            nasheedname = item.getNasheedName();
        }

        Intent resultIntent = getIntent();
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT lets repeated calls update the same pending intent with request code
        // 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_play)
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("التشغيل الان : " + nasheedname);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the playback notification whenever the screen comes back.
        cancelNotification();
        isActivityRunning = true;
        // Back from a category screen, leaving the app again posts the playback notification.
        isOpenNewActivity = false;
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and player keep
        // running and onPause can post the notification.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveBooleanInSP("isrun", false, getApplicationContext());
        // The timer and the player go with the screen, so neither holds it after it closes.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
        finish();
    }

    private void rateApp() {
        // Asks for a rating once the app has been installed a day and launched 3 times, reminding
        // 2 days after Later; button clicks get no extra handling here.
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void setupInterstitial() {
        // Closing the menu interstitial loads the next ad and runs the pending menu action. On a
        // no-fill load error a StartApp ad is shown in its place; other load errors are ignored.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_MENU_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                openMenu();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                switch (i) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        StartAppAd.showAd(MainActivity.this);
                        break;
                }
            }
        });
        // The first ad is requested here, so it can be ready for the first menu tap.
        requestNewInterstitial();
    }

    private void setupSongEndInterstitial() {
        mSongEndInterstitialAd = new InterstitialAd(this);
        mSongEndInterstitialAd.setAdUnitId("YOUR_SONG_END_INTERSTITIAL_AD_UNIT_ID");
        mSongEndInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewSongEndInterstitial();
                mNextIV.callOnClick();
            }
        });
        requestNewSongEndInterstitial();
    }

    private void openMenu() {
        // Acts on the item id kept in which: share the store link, open the about or search
        // screen, or ask for a song by name; other ids do nothing.
        switch (which) {
            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "حصريا حمل افضل تطبيق شيلات شامل بدون نت وتحديث يومي لكل جديد" + " " + "https://play.google.com/store/apps/details?id=com.quavalia.shelaah");
                startActivity(Intent.createChooser(share, "مشاركة عبر"));
                break;
            case R.id.about_us:
                Intent mIntent = new Intent(MainActivity.this, AboutUsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.ask:
                // Skips the dialog if the activity is finishing, since a dialog cannot be shown on
                // a window that is going away.
                if (!isFinishing()) {
                    material = new MaterialDialog.Builder(MainActivity.this)
                            .title(("إضافة"))
                            .content("إكتب إسم الشيله والفنان")
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .typeface("NeoSansArabicBold.ttf", "NeoSansArabic.ttf")
                            .buttonsGravity(GravityEnum.END)
                            .positiveText("إرسال")
                            .input("الشيله والفنان", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Empty input sends nothing; otherwise SendMsg reads this text
                                    // field, which it shares with the dialog.
                                    text = input + "";
                                    if (text.length()>0) {
                                        if (Utilities.checkConnection(getApplicationContext())) {
                                            Toast.makeText(getApplicationContext(), "تتم عملية الإرسال!", Toast.LENGTH_LONG).show();
                                            new SendMsg().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "تأكد من إتصالك بشبكة الإنترنيت!", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }
                            }).show();
                }
                break;
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void requestNewSongEndInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mSongEndInterstitialAd.loadAd(adRequest);
    }

    public boolean getBooleanFromSP(String key) {
        // Reads and writes use the same preferences file, so isrun reads false until something
        // writes it.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(" SHARED_PREFERENCES_NAME ", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Static so it can be called with any Context; apply changes the in-memory value at once and
     * writes to disk in the background.
     */
    public static void saveBooleanInSP(String key, boolean value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                " SHARED_PREFERENCES_NAME ",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private class GetSongs extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Downloads both catalogue lists on the background thread and, only if both responses are
         * non-null, stores singers and then songs in one asynchronous Realm transaction.
         * copyToRealmOrUpdate inserts a row or replaces the one with the same primary key, so
         * running the sync again updates rows rather than duplicating them. The result is true
         * once the transaction is queued, not when it has finished.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            final Realm mRealm = Realm.getDefaultInstance();
            HttpHandler httpHandler = new HttpHandler();
            final String jsonStr = httpHandler.makeServiceCall(URL);
            final String singersJsonStr = httpHandler.makeServiceCall(SING_URL);
            if (jsonStr != null && singersJsonStr != null) {
                mRealm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        try {
                            JSONArray singers = new JSONArray(singersJsonStr);
                            for (int i = 0; i < singers.length(); i++) {
                                JSONObject singer = singers.getJSONObject(i);
                                SingerTable singerRow = new SingerTable();
                                singerRow.setName(singer.getString("name_singer"));
                                singerRow.setImage(singer.getString("url_image"));
                                realm.copyToRealmOrUpdate(singerRow);
                            }

                            JSONArray songs = new JSONArray(jsonStr);
                            for (int i = 0; i < songs.length(); i++) {
                                JSONObject song = songs.getJSONObject(i);
                                SongTable songRow = new SongTable();
                                songRow.setName(song.getString("name"));
                                songRow.setTag(song.getString("tag"));
                                songRow.setSingerName(song.getString("singer"));
                                songRow.setUrl(song.getString("url"));
                                realm.copyToRealmOrUpdate(songRow);
                            }
                        } catch (Exception e) {
                            // Thrown on, so the transaction is undone and a malformed list leaves
                            // the stored catalogue as it was.
                            throw new RuntimeException(e);
                        }
                    }
                });
                return true;
            } else {
                return false;
            }
        }
    }

    private class SendMsg extends AsyncTask<Void, Boolean, Boolean> {
        /**
         * Sends the request text, URL-encoded, as the msg query parameter. Any non-null response
         * counts as success, whatever its content, and onPostExecute shows the result toast on the
         * main thread.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpHandler httpHandler = new HttpHandler();
            String jsonStr = httpHandler.makeServiceCall(SHELA_URL + Uri.encode(text));
            if (jsonStr != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Toast.makeText(getApplicationContext(), "تم إرسال طلبك!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "فشل الإرسال!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
