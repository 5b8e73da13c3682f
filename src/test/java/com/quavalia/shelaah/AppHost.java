package com.quavalia.shelaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavalia.shelaah.database.tables.SongTable;
import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.splash.SplashActivity;
import com.quavalia.shelaah.ui.fragment.maw_fragment.MawFragment;
import com.quavalia.shelaah.ui.fragment.downloaded_fragment.DownloadedFragment;
import com.quavalia.shelaah.ui.fragment.mine_fragment.MineFragment;

import com.squareup.picasso.Picasso;

import contentserver.ContentServer;

import hotchemi.android.rate.AppRate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import io.realm.Realm;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the app under Robolectric, as a phone gives it: a fresh process, the content
 * server for the code's hosts, /sdcard as external storage, and media info for every source.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    public static final int SONG_MS = 10000;
    public static final File OFFLINE = new File("/sdcard/ShelatOffline");
    /** Songs in the content server's list; 20 of them are tagged most. */
    public static final int SONGS = 33;
    private static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        ContentServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        File[] files = OFFLINE.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        OFFLINE.mkdirs();
        // Static fields, the app's and its libraries' singletons, start over, as in a new process.
        MainActivity.adsCount = 1;
        MainActivity.isOpenNewActivity = false;
        MainActivity.isActivityRunning = true;
        MainActivity.currentFragment = 0;
        MineFragment.lastPosition = -1;
        DownloadedFragment.lastPosition = -1;
        for (Class<?> library : new Class<?>[]{AppRate.class, Picasso.class}) {
            Field singleton = library.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    /** The media player created last, which is the screen's own. */
    public static ShadowMediaPlayer player() {
        return PLAYERS.get(PLAYERS.size() - 1);
    }

    /** Destroys the screen, then checks that it let its player go and that its timer stopped. */
    public static void assertDestroyingReleasesThePlayerAndStopsItsTimer(ActivityController<? extends Activity> screen) {
        ShadowMediaPlayer playing = player();
        playing.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        screen.pause().stop().destroy();
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
    }

    public static long storedSongs() {
        return Realm.getDefaultInstance().where(SongTable.class).count();
    }

    /**
     * Stores a song tagged most, «شيلة مقطوعة», whose server sends its first kilobyte and then drops
     * the connection, as a network lost in the middle of a download.
     */
    public static void storeDroppedSong() throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    OutputStream response = socket.getOutputStream();
                    response.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    response.write(new byte[1024]);
                    response.flush();
                } catch (IOException e) {
                    return;
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        SongTable song = new SongTable();
        song.setName("شيلة مقطوعة");
        song.setTag("most");
        song.setSingerName("مغني");
        song.setUrl("http://localhost:" + server.getLocalPort() + "/song.mp3");
        Realm.getDefaultInstance().copyToRealmOrUpdate(song);
    }

    /** A first launch from SplashActivity; returns MainActivity once the lists are stored. */
    public static MainActivity firstLaunch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && storedSongs() == SONGS);
        return startNext(splash);
    }

    /** Turns the main screen to a page and returns that page's list. */
    public static RecyclerView page(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.vp)).setCurrentItem(index);
        idle(100);
        Class<?> type = index == 0 ? MawFragment.class : index == 1 ? DownloadedFragment.class : MineFragment.class;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.card_recycler_view);
            }
        }
        throw new AssertionError("no page " + index);
    }

    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.song_title_tv)).getText().toString();
    }

    /**
     * From the song at index start of songs (the list's songs, ad rows left out), Next plays each
     * song in turn round the list, then Prev each one back, never an ad row.
     */
    public static void assertNextAndPrevPlayEverySongInTurn(Activity screen, List<String> songs, int start) {
        int n = songs.size();
        for (int k = 1; k <= n; k++) {
            click(screen, R.id.next_iv);
            assertEquals(songs.get((start + k) % n), title(screen));
        }
        for (int k = 1; k <= n; k++) {
            click(screen, R.id.prev_iv);
            assertEquals(songs.get((start - k + n) % n), title(screen));
        }
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Lets the main looper, its clock and the background threads run until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the row at position, as a finger would. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(100);
    }
}
