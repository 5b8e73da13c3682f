/*
 * Robolectric tests of a category's song list, reached from the main screen after a first launch:
 * streaming, pausing, sharing, downloading, reporting and the offline case. The static helpers are
 * package-visible so other tests can reuse them. Rows come straight from the list's ItemAdapter,
 * and the expected values are built from those rows. Download checks read notifications by id
 * (1001, then 1002) and files under OFFLINE. Report checks read ContentServer's request log.
 */
package com.quavalia.shelaah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavalia.shelaah.ui.activity.main.MainActivity;
import com.quavalia.shelaah.ui.activity.show_songs.DataModel;
import com.quavalia.shelaah.ui.activity.show_songs.ShowSongsActivity;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A category's song list, streamed, shared, downloaded and reported. */
public class SongListTest extends AppHost {

    /** The «most» category, opened from the main screen after a first launch. */
    static ShowSongsActivity mostSongs() throws Exception {
        // The first row of page 0 opens the «most» category; the idle gives the list time to fill
        // before callers read its rows.
        MainActivity main = firstLaunch();
        tapRow(page(main, 0), 0);
        ShowSongsActivity songs = startNext(main);
        idle(1000);
        return songs;
    }

    static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.card_recycler_view);
    }

    @SuppressWarnings("unchecked")
    static List<DataModel> rows(RecyclerView list) {
        // Unchecked cast: a list backed by any other adapter type throws ClassCastException here.
        return ((ItemAdapter<DataModel>) list.getAdapter()).getAdapterItems();
    }

    /** Taps the fourth row, then Next round every song and Prev back, never onto an ad row. */
    static void assertNextAndPrevFromTheFourthRow(Activity screen) {
        // The expected playing order leaves out ad rows, since Next and Prev must never stop on
        // one. Row 3 is also song 3, because the first ad row is at position 8.
        List<String> songs = new ArrayList<>();
        for (DataModel row : rows(list(screen))) {
            if (!row.isAds()) {
                songs.add(row.getNasheedName());
            }
        }
        tapRow(list(screen), 3);
        assertNextAndPrevPlayEverySongInTurn(screen, songs, 3);
    }

    static File offlineFile(DataModel row) {
        // The name is singer_name.mp3, so two rows with the same singer and name share one file.
        return new File(OFFLINE, row.getNasheedSinger() + "_" + row.getNasheedName() + ".mp3");
    }

    /**
     * With the dropped song last: its download fails and leaves no file; a download saves the song
     * it was asked for even when another is picked before it runs.
     */
    static void assertDroppedDownloadLeavesNoFileAndPickingAnotherKeepsTheSong(Activity screen) throws Exception {
        List<DataModel> rows = rows(list(screen));
        // storeDroppedSong must have put this song last for the index arithmetic to hold.
        DataModel dropped = rows.get(rows.size() - 1);
        assertEquals("شيلة مقطوعة", dropped.getNasheedName());
        tapRow(list(screen), rows.size() - 1);
        click(screen, R.id.download_btn);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects notification ids to count up from 1001, one per download started on
        // this screen.
        waitFor(() -> shadowOf(manager).getNotification(1001) != null);
        assertEquals("فشل تحميل شيلة شيلة مقطوعة", shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(offlineFile(dropped).exists());

        // The paused executor holds the second download until runAll. The tap on row 1 therefore
        // lands after the click but before the task runs, which shows that the task keeps the song
        // chosen at click time.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        tapRow(list(screen), 0);
        click(screen, R.id.download_btn);
        tapRow(list(screen), 1);
        tasks.runAll();
        waitFor(() -> shadowOf(manager).getNotification(1002) != null);
        assertTrue(offlineFile(rows.get(0)).exists());
        assertFalse(offlineFile(rows.get(1)).exists());
    }

    @Test
    public void songListStreamsTheTappedSongPlaysPausesAndShares() throws Exception {
        ShowSongsActivity screen = mostSongs();
        assertEquals("الأكثر إستماعاً", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // 22 rows = 20 songs + 2 ad rows.
        assertEquals(22, list(screen).getAdapter().getItemCount());

        tapRow(list(screen), 9);
        waitFor(() -> player().getState() == State.STARTED);
        DataModel row = rows(list(screen)).get(9);
        assertEquals(row.getNasheedName(), title(screen));
        // The player must be streaming the row's music URL, not a local file.
        assertEquals(DataSource.toDataSource(screen, Uri.parse(row.getMusic())), player().getDataSource());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_iv).getVisibility());
        // While a song plays, play_iv is visible and works as the pause toggle.
        click(screen, R.id.play_iv);
        assertEquals(State.PAUSED, player().getState());

        click(screen, R.id.share_btn);
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text must contain the song name, then «لــ» and the singer.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(row.getNasheedName() + " لــ" + row.getNasheedSinger()));
    }

    @Test
    public void songListPutsAnAdRowAfterEveryEightSongsAndNextAndPrevStepOverThem() throws Exception {
        ShowSongsActivity screen = mostSongs();
        List<DataModel> rows = rows(list(screen));
        for (int i = 0; i < rows.size(); i++) {
            // One ad after every eight songs: rows 0–7 songs, 8 ad, 9–16 songs, 17 ad, 18–21
            // songs.
            assertEquals(i == 8 || i == 17, rows.get(i).isAds());
        }
        assertNextAndPrevFromTheFourthRow(screen);
    }

    @Test
    public void downloadWritesTheSongFileAndNotifiesThenRefusesItAgain() throws Exception {
        ShowSongsActivity screen = mostSongs();
        tapRow(list(screen), 0);
        DataModel row = rows(list(screen)).get(0);
        // The path is worked out before the download so that it names the song that was picked.
        File file = offlineFile(row);
        click(screen, R.id.download_btn);
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(1001) != null);

        assertEquals("تم تحميل شيلة " + row.getNasheedName(),
                shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TEXT));
        // Row 0 is served from s1.mp3, so the saved file must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/contentserver/root/content.example/songs/s1.mp3")),
                Files.readAllBytes(file.toPath()));
        click(screen, R.id.download_btn);
        assertEquals("الشيله تم تحميلها من قبل!", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give a late second download time to post 1002, so its absence is
        // meaningful.
        Thread.sleep(200);
        idle(100);
        assertNull(shadowOf(manager).getNotification(1002));
    }

    @Test
    public void droppedDownloadLeavesNoFileAndPickingAnotherSongKeepsTheOneAskedFor() throws Exception {
        ShowSongsActivity shown = mostSongs();
        storeDroppedSong();
        // The screen is rebuilt from the same intent so that the list is read again with the
        // stored dropped song included.
        ShowSongsActivity screen = Robolectric.buildActivity(ShowSongsActivity.class, shown.getIntent()).setup().get();
        idle(1000);
        assertDroppedDownloadLeavesNoFileAndPickingAnotherKeepsTheSong(screen);
    }

    @Test
    public void leavingReleasesThePlayerAndStopsTheSeekBarTimer() throws Exception {
        // The controller is kept so that the helper can drive the destroy steps after
        // onBackPressed.
        ActivityController<ShowSongsActivity> controller = Robolectric.buildActivity(ShowSongsActivity.class, mostSongs().getIntent()).setup();
        idle(1000);
        tapRow(list(controller.get()), 0);
        waitFor(() -> player().getState() == State.STARTED);
        controller.get().onBackPressed();
        assertDestroyingReleasesThePlayerAndStopsItsTimer(controller);
    }

    @Test
    public void reportSendsTheSongToTheErrorEndpointWithAProgressDialog() throws Exception {
        ShowSongsActivity screen = mostSongs();
        tapRow(list(screen), 1);
        DataModel row = rows(list(screen)).get(1);
        screen.findViewById(R.id.error_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "تم إرسال طلبك!".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The logged query is decoded, and the report ends with a full stop after the song name.
        assertTrue(ContentServer.requests().contains("www.songs-feedback.example/error.php?singer="
                + row.getNasheedSinger() + "&song=" + row.getNasheedName() + "."));
        // After one report the button stays disabled for this song.
        assertFalse(screen.findViewById(R.id.error_btn).isEnabled());
    }

    @Test
    public void offlineTapWarnsAndPlaysNothing() throws Exception {
        ShowSongsActivity screen = mostSongs();
        goOffline();
        tapRow(list(screen), 0);
        // This screen's warning is spelled differently from the other screens', so the exact
        // string is checked.
        assertEquals("تأكد من إتصالك بشبكة الإنترنت!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.music_cv).getVisibility());
    }
}
